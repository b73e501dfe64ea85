package com.taltator.airisdk.core.model;

/**
 * Base of the server reply models of the plugin modules.
 */
public class BaseEntity {
}
