package com.tmall.mmaster.config;

import com.tmall.mmaster.constants.EnvConstants;

/**
 * Push (Agoo) settings.
 */
public class AgooConfig {
    /**
     * Push environment, following the app environment: 0 online, 1 prepare, 2 test.
     */
    public static final int mode = EnvConstants.getEnvConstants().ordinal();
}
