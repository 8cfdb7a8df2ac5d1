/*
 * Replaces AreaData's grouping hooks. groupElectrics puts the devices into buckets by their mType,
 * loadAreaSequence returns an empty list, and saveAreaSequence writes nothing.
 */
package com.bratetor.data;

import com.peldevia.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The same devices as AreaData, grouped by device type instead of by zone: its "areas" are the
 * device types in use, in type order, named from R.array.dev_type_names; an area's image and
 * initial index are its type. The type order is not stored (the stored area order is the zones').
 */
public class StyleData extends AreaData {
    public StyleData() {
    }

    @Override
    protected List<Area> groupElectrics(List<Electric> nElectrics) {
        // Without a context there are no names, and each group is named by its type number.
        String[] nNames = mContext == null ? null : mContext.getResources().getStringArray(R.array.dev_type_names);
        List<Area> nTypes = new ArrayList<Area>();
        // Scanning types 0..255 in order yields the groups in ascending type order; every type
        // scans all devices again.
        for (int nType = 0; nType < 256; nType++) {
            Area nArea = new Area();
            for (Electric nElectric : nElectrics) {
                if (nElectric.mType == nType) {
                    nArea.mElectrics.add(nElectric);
                }
            }
            if (!nArea.mElectrics.isEmpty()) {
                nArea.mInitIndex = nType;
                nArea.mImages = nType;
                // A type past the end of the name array falls back to its number; for example,
                // type 3 with two names gives "3".
                nArea.mName = nNames != null && nType < nNames.length ? nNames[nType] : String.valueOf(nType);
                nTypes.add(nArea);
            }
        }
        return nTypes;
    }

    @Override
    protected List<Integer> loadAreaSequence() {
        return new ArrayList<Integer>();
    }

    @Override
    protected void saveAreaSequence() {
    }
}
