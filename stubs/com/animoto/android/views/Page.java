package com.animoto.android.views;

import java.util.List;

// TODO(issue 6)
public class Page {
    public Page() {
    }
    public void setItems(List<Item> p0) {
    }
}
