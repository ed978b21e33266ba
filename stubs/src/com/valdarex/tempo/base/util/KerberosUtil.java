package com.valdarex.tempo.base.util;

import org.apache.hadoop.conf.Configuration;

/**
 * Stand-in for the platform's Kerberos sign-in to HBase. There is no KDC here: it signs nobody in
 * and lets the caller go on with the plain (unsecured) HBase client.
 */
public class KerberosUtil {

    public static void loginHbase(Configuration config) {
    }
}
