// Stand-in for outside code that can't be had: the edit buffer that edit commands apply to. Only
// the members this project uses, its composition bounds d (start) and e (end).
package com.google.android.gms.internal.ads;

public class d2_2 {
    public int d;
    public int e;
}
