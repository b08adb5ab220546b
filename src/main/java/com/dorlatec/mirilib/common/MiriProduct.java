package com.dorlatec.mirilib.common;

/**
 * The products built on this library; Common.PRODUCT names the one the host app is.
 */
public enum MiriProduct {
    MiriToken, MiriTokenID, MiriCard
}
