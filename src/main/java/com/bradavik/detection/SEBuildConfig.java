package com.bradavik.detection;

/**
 * Build configuration parameters
 *
 */
class SEBuildConfig {
	
	/**
	 * Build debug flag
	 */
    public static final boolean DEBUG = false;
}
