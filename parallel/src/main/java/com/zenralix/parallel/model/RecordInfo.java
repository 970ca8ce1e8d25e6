package com.zenralix.parallel.model;

/**
 * What an install from the market page recorded, kept as JSON in the record's extras.
 */
public class RecordInfo {
    private String source;
    private String placementId;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
