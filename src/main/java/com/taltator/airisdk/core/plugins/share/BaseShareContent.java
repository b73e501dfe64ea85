package com.taltator.airisdk.core.plugins.share;

/**
 * What the game asks to share through the share popup: an image (ShareImage) or a link (ShareUrl).
 */
public abstract class BaseShareContent {
}
