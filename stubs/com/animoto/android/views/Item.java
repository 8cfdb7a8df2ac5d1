package com.animoto.android.views;


// TODO(issue 6)
public class Item {
    public Item(int p0, String p1, int p2) {
    }
}
