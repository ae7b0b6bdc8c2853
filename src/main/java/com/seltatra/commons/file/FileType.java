package com.seltatra.commons.file;

/**
 * The main type of the files
 */
public enum FileType {
    /**
     * UNKNOWN is declared first, so its ordinal is 0.
     */
    UNKNOWN,
	OTHER,
    TEXT,
    IMAGE,
    AUDIO,
    VIDEO,

    APK,
    PDF,
    DOC,
    PPT
}
