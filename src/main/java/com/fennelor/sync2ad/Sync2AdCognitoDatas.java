package com.fennelor.sync2ad;

/**
 * Identity pool that signs the Kinesis records ("cognito" section of the settings).
 */
public class Sync2AdCognitoDatas {

    protected String mIdentityPoolId;
    protected String mRegion;
}
