// Stand-in for the marker calls a decompiler left in some first-commit methods (dex2jar0.b(dex2jar0.a() ? 1 : 0)):
// they do nothing.
package com.pnf;

public final class dex2jar0 {

    private dex2jar0() {
    }

    public static boolean a() {
        return false;
    }

    public static void b(int flag) {
    }
}
