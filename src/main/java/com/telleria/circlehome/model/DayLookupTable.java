/*
 * Wraps sorted integer-keyed maps of values, counts and names, plus a list of labels, and answers
 * per-key lookups on them. Lookups never return null: a missing key yields 0 for values and counts
 * and an empty string for names. Each map getter replaces a null map from the constructor with an
 * empty one.
 */
package com.telleria.circlehome.model;

import java.util.List;
import java.util.TreeMap;

public class DayLookupTable {
    private TreeMap<Integer, Integer> valueMap;
    private TreeMap<Integer, Integer> countMap;
    private TreeMap<Integer, String> nameMap;
    private List<String> labels;

    public DayLookupTable(TreeMap<Integer, Integer> sortedValueMap, TreeMap<Integer, Integer> countMap, TreeMap<Integer, String> nameMap, List<String> varyingHours) {
        this.valueMap = sortedValueMap;
        this.countMap = countMap;
        this.nameMap = nameMap;
        this.labels = varyingHours;
    }

    /**
     * Goes through getNameMap, so a null name map reads as empty; for example, key 5 with no entry
     * returns "".
     */
    public String getLabel(int key) {
        String valString = getNameMap().get(key);
        if (valString == null) {
            valString = "";
        }
        return valString;
    }

    public List<String> getLabels() {
        return this.labels;
    }

    public int getCountAt(int key) {
        Integer val = getCountMap().get(key);
        if (val == null){
            return 0;
        }
        return val;

    }

    /**
     * The maps are stored as passed in, not copied, so edits made through these getters also
     * change the caller's maps.
     */
    public TreeMap<Integer, Integer> getValueMap() {
        if (valueMap == null) {
            valueMap = new TreeMap<Integer, Integer>();
        }
        return valueMap;
    }

    public int getLastKey() {
        Integer retVal = getValueMap().lastKey();
        if (retVal == null) {
            retVal = 0;
        }
        return retVal;
    }

    public int getValueAt(int key) {
        Integer val = getValueMap().get(key);
        if (val == null){
            return 0;
        }
        return val;
    }

    public TreeMap<Integer, String> getNameMap() {
        if (nameMap == null) {
            nameMap = new TreeMap<Integer, String>();
        }
        return nameMap;
    }

    public TreeMap<Integer, Integer> getCountMap() {
        if (countMap == null) {
            countMap = new TreeMap<Integer, Integer>();
        }
        return countMap;
    }
}
