package com.caldabex.base.workflow;

/**
 * Made by InstanceLib.main before it creates its demo instance; the workflow needs nothing from
 * it, so it holds nothing.
 */
public class ZLJQYPTInitialize {
}
