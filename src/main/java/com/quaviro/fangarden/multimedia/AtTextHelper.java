package com.quaviro.fangarden.multimedia;

import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * add at feature
 */
public class AtTextHelper {

    /**
     * Parallel to mAtUids: the name at index i belongs to the uid at index i, so both lists are
     * only ever added to or cleared together.
     */
    private ArrayList<String> mAtNames;
    private ArrayList<Long> mAtUids;

    public AtTextHelper() {
        mAtNames = new ArrayList<String>();
        mAtUids = new ArrayList<Long>();
    }

    public void addItem(long uid, String name) {
        LogUtil.e("addItem:" + uid + "," + name);
        // Entries with a non-positive uid or empty name are dropped, which keeps the two lists the
        // same length.
        if (uid > 0 && !Utils.isEmpty(name)) {
            mAtNames.add(name);
            mAtUids.add(uid);
        }
    }

    public void clearData() {
        LogUtil.e("clearData");
        mAtNames.clear();
        mAtUids.clear();
    }

    /**
     * Collects the uids of the added names that appear in the text.
     * 
     * @param textToBeSend
     * @return comma separated uids, or null when no names were added
     */
    public String getAtUids(String textToBeSend) {
        LogUtil.e("getAtUids:" + (textToBeSend));
        // Returns null rather than "" when nothing was added; with names added but none matched,
        // the result is the empty string.
        if (mAtUids.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // check text
        Matcher matcher = UtilsHelper.getAtPattern().matcher(textToBeSend);
        // Works on a copy so blanking matched names below never changes mAtNames between calls.
        ArrayList<String> copyNames = new ArrayList<String>(mAtNames);
        int startIndex = 0;
        int endIndex = 0;
        while (matcher.find()) {
            startIndex = matcher.start();
            endIndex = matcher.end();
            String name = textToBeSend.subSequence(startIndex, endIndex).toString();
            LogUtil.e("getAtUids matcher name:" + name);
            if (!Utils.isEmpty(name) && copyNames != null && copyNames.contains(name)) {
                int index = copyNames.indexOf(name);
                // The index found in the name copy is valid for mAtUids because both lists are
                // filled in step.
                builder.append(mAtUids.get(index));
                builder.append(",");
                // avoid select same name but only select once for content
                copyNames.set(index, "");
            }
        }
        // Each uid is followed by a comma, so two matches give e.g. "12,34," with a trailing
        // comma.
        return builder.toString();
    }

}
