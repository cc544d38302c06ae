/*
 * Plain holder for one product's fields, with a getter and a setter per field and no other logic.
 * It is Serializable, so a whole instance can be put into an Intent or Bundle and read back on the
 * other side. No setter checks its argument: a null, a negative number or NaN is stored as given
 * and replaces the default.
 */
package de.obvolio.android.model;

import java.io.Serializable;

/**
 * Master data of a product found by a lookup or a scan, handed to the storage form as the extra
 * "de.obvolio.android.product". Texts start empty, the vintage unknown (1849), numbers at 0.
 */
public class ProductInformation implements Serializable {

    /**
     * Fixed so that an instance written by Java serialization can still be read after compatible
     * changes to the class. Changing it makes reading earlier serialized data fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2301735386425377415L;

    /**
     * Texts start as "" rather than null, so readers need no null check until a setter stores
     * null.
     */
    private String name = "";
    private String scancode = "";
    private String scancodeFormat = "";
    private String country = "";
    private String region = "";
    private String producer = "";
    private String varietal = "";
    private String type = "";
    private String note = "";
    private String frontLabel = "";
    private String backLabel = "";
    /**
     * Starts at the shared constant from CellarStorage instead of 0, so a product without a known
     * vintage matches what the storage side expects.
     */
    private int vintage = CellarStorage.UNKNOWN_VINTAGE;
    /**
     * These numbers keep the Java default 0.0 until set.
     */
    private double volume;
    private double alcoholStrength;
    private double price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScancode() {
        return scancode;
    }

    public void setScancode(String scancode) {
        this.scancode = scancode;
    }

    public String getScancodeFormat() {
        return scancodeFormat;
    }

    public void setScancodeFormat(String scancodeFormat) {
        this.scancodeFormat = scancodeFormat;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getVarietal() {
        return varietal;
    }

    public void setVarietal(String varietal) {
        this.varietal = varietal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * URL or path of the front label image; "" when there is none.
     */
    public String getFrontLabel() {
        return frontLabel;
    }

    public void setFrontLabel(String frontLabel) {
        this.frontLabel = frontLabel;
    }

    /**
     * URL or path of the back label image; "" when there is none.
     */
    public String getBackLabel() {
        return backLabel;
    }

    public void setBackLabel(String backLabel) {
        this.backLabel = backLabel;
    }

    public int getVintage() {
        return vintage;
    }

    public void setVintage(int vintage) {
        this.vintage = vintage;
    }

    /**
     * Volume in litres.
     */
    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    /**
     * Alcohol strength in % vol.
     */
    public double getAlcoholStrength() {
        return alcoholStrength;
    }

    public void setAlcoholStrength(double alcoholStrength) {
        this.alcoholStrength = alcoholStrength;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
