/*
 * Lets the IDE side learn whether a code generation ended in success, through one boolean
 * callback.
 */
package com.st.microxplorer.plugins.projectmanager.util;

/**
 * Callback of the IDE told how a code generation ended.
 */
public interface ICodeGenerationStatus {
    void doCallBackCheckEndCG(boolean success);
}
