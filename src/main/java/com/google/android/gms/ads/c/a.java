/*
 * Groups seven consecutive int constants, s1 to s7, in nested class a_2. Each value is exactly one
 * more than the one before it.
 */
package com.google.android.gms.ads.c;

public final class a {

    // Resource ids
    public static final class a_2 {
        public static final int s1 = 2131492924;
        public static final int s2 = 2131492925;
        public static final int s3 = 2131492926;
        public static final int s4 = 2131492927;
        public static final int s5 = 2131492928;
        public static final int s6 = 2131492929;
        public static final int s7 = 2131492930;
    }
}
