package com.st.microxplorer.plugins.projectmanager.engine;

import java.io.File;

/**
 * Constants shared by the engine and the model of the project manager.
 */
public interface EngineConstants {
    /** Separator of the file paths of this machine. */
    String fileSeparator = File.separator;

    /** Toolchains accepted by the "project toolchain" command. */
    String[] AllSupported_IDEListCte = {"EWARM", "EWARM V7", "EWARM V8", "EWARM V8.32", "MDK-ARM V4",
            "MDK-ARM V5", "MDK-ARM V5.27", "TrueSTUDIO", "SW4STM32", "Makefile", "STM32CubeIDE"};

    /** Categories of the files of a third-party pack. */
    String[] KeyCategoryFilesCte = {"source", "doc", "library", "object", "sourceC", "sourceCpp", "sourceAsm",
            "linkerScript", "utility", "image", "other", "header", "include"};

    /** Compiler folder of the middlewares, by IDE index (0 EWARM ... 7 Makefile). */
    String[] CompilerFolderNames = {"IAR", "IAR", "RVDS", "RVDS", "GCC", "GCC", "GCC", "GCC"};
}
