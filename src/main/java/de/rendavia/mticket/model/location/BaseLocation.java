/*
 * Mutable bean for a location with a numeric type and a text id, name and region, filled through
 * its setters.
 */
package de.rendavia.mticket.model.location;

/**
 * A stop or place: its type, identifier, name and region.
 */
public class BaseLocation {
    /**
     * 0 until setType runs; the text fields stay null until their setters run.
     */
    private int type;
    private String id;
    private String name;
    private String region;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
