package com.taltator.airisdk.core.model;

/**
 * The empty body ({}) of requests that send nothing.
 */
public class NoBodyReq {
}
