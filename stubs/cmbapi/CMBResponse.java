// Stand-in for the China Merchants Bank pay SDK (not served): a payment result.
package cmbapi;

public class CMBResponse {
    public int respCode;
    public String respMsg;
}
