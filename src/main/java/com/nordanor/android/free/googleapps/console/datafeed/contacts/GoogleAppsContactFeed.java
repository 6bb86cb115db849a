/*
 * Describes one contact entry of an Atom feed as plain fields that the google-api-client XML
 * parser fills through @Key annotations. The nested ContactName and ContactAddress objects receive
 * the children of the gd:name and gd:structuredPostalAddress elements. The shared entry fields
 * come from GoogleAtomEntity.
 */
package com.nordanor.android.free.googleapps.console.datafeed.contacts;

import com.google.api.client.util.Key;
import com.nordanor.android.free.googleapps.console.datafeed.GoogleAtomEntity;

import java.io.Serializable;

/**
 *         The atom feed definitions contact entry used by Google Contact Data API
 */
public class GoogleAppsContactFeed extends GoogleAtomEntity {
    
    /**
     * Each gd:-prefixed key binds a child element of gd:name to a String field of the same
     * meaning.
     */
    public static class ContactName implements Serializable {
        @Key("gd:givenName")
        public String givenName;
        @Key("gd:familyName")
        public String familyName;
        @Key("gd:fullName")
        public String fullName;
        
        @Override
        public String toString() {
            return "ContactName [givenName=" + givenName
                    + ", familyName=" + familyName + ", fullName=" + fullName + "]";
        }
        
    }
    public static class ContactAddress implements Serializable {
        /**
         * Keys starting with @ bind XML attributes of the address element rather than child
         * elements.
         */
        @Key("@rel")
        public String rel;
        /**
         * A primitive boolean, so an absent or unparsed attribute reads as false, never null.
         */
        @Key("@primary")
        public boolean primary;
        @Key("gd:city")
        public String city;
        @Key("gd:street")
        public String street;
        @Key("gd:region")
        public String region;
        @Key("gd:postcode")
        public String postcode;
        @Key("gd:country")
        public String country;
        @Key("gd:formattedAddress")
        public String formattedAddress;
        
        @Override
        public String toString() {
            return "ContactAddress [rel=" + rel + ", primary=" + primary
                    + ", city=" + city + ", street=" + street + ", region="
                    + region + ", postcode=" + postcode + ", country="
                    + country + ", formattedAddress=" + formattedAddress + "]";
        }
        
    }
    /**
     * A single object, not a list, holds the entry's structured postal address.
     */
    @Key("gd:name")
    public ContactName name;
    @Key("gd:structuredPostalAddress")
    public ContactAddress address;
    
    @Override
    public String toString() {
        // Appends the inherited GoogleAtomEntity fields so a logged entry shows both contact data
        // and feed metadata.
        return "GoogleAppsContactFeed [name=" + name + ", address=" + address + ", entryId=" + entryId
                + ", updated=" + updated + ", category=" + category + ", links=" + links + ", title=" + title
                + ", responseCode=" + responseCode + ", responseMessage=" + responseMessage + ", etag=" + etag + "]";
    }
    
}
