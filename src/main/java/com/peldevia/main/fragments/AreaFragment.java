/*
 * AreaFragment is a DeviceFragment that adds or changes no members.
 */
package com.peldevia.main.fragments;

public class AreaFragment extends DeviceFragment {
}
