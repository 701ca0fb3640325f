/*
 * Describes one app in a catalogue: its type, category, languages, localized title and
 * description, icon, links, version data and display flags. Fields are public and are filled
 * either by a callback passed to the constructor or by setting packageId alone. Identity for
 * equals and hashCode rests only on packageId, so hash-based collections treat two objects with
 * the same package id as one entry.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.util.Objects;

public class AppObject {
    public Integer type;
    public AppCategory category;
    public AppLanguage language;
    public LocaleString title, description;
    public AppIcon icon;
    public String url, packageId, newPackageId;
    public Integer count;
    public String imageUrl;
    public Boolean isHidden;
    public Integer versionCode, orderNumber;
    public Boolean isFeatured, checkingAppLife, forceUpdating;
    public Integer rating;

    /**
     * The callback is invoked unconditionally to fill the new object, so one must be supplied.
     */
    public AppObject(initialization initialization){
        initialization.onInit(this);
    }

    public AppObject(String packageId){
        this.packageId = packageId;
    }

    /**
     * An unset type reads as 2.
     */
    public int getType() {
        return type != null? type : 2;
    }

    /**
     * Only packageId is compared, so two objects that differ in every other field are still equal.
     * Two objects that both have a null packageId are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppObject appObject = (AppObject) o;
        return Objects.equals(packageId, appObject.packageId);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null packageId hashes to 0.
        return packageId != null ? packageId.hashCode() : 0;
    }

    public interface initialization {
        void onInit(AppObject appObject);
    }

    @Override
    public String toString() {
        return "AppObject{" +
                "type=" + type +
                ", category=" + category +
                ", language=" + language +
                ", title=" + title +
                ", description=" + description +
                ", icon=" + icon +
                ", url='" + url + '\'' +
                ", packageId='" + packageId + '\'' +
                ", newPackageId='" + newPackageId + '\'' +
                ", count=" + count +
                ", imageUrl='" + imageUrl + '\'' +
                ", isHidden=" + isHidden +
                ", versionCode=" + versionCode +
                ", orderNumber=" + orderNumber +
                ", isFeatured=" + isFeatured +
                ", checkingAppLife=" + checkingAppLife +
                ", forceUpdating=" + forceUpdating +
                ", rating=" + rating +
                '}';
    }
}
