/*
 * Holds one phone entry; its fields become the attributes of one element in the account save
 * request.
 */
package com.Fendanix.Modules.MyAccount;

public class PhoneListing {
    String personPhoneGu = "";
    String phoneType = "";
    String phoneTypeCode = "";
    String phoneNumber = "";
    String phoneExtension = "";
    boolean notListed = false;
    boolean primaryPhone = false;
    boolean contactPhone = false;
    String deletePhone = "false";

}
