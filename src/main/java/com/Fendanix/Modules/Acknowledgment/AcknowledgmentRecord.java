package com.Fendanix.Modules.Acknowledgment;

/**
 * One acknowledgement to answer, read by AcknowledgmentHandler from a ParentAcknowledgement
 * element. The sign screen gets it as Gson JSON, so it holds plain fields only.
 */
public class AcknowledgmentRecord {

    public String title = "";
    public String date = "";
    public String description = "";
    public String fileName = "";
    public String documentGu = "";
    public String pxpCfgAckGu = "";
    public String yesText = "";
    public String noText = "";
    public String skipText = "";
    public boolean viewRequired;
    public boolean viewed;
    public boolean signatureRequired;
    public boolean hideNo;
    public boolean hideSkip;
}
