/*
 * Attaches one asynchronous link to a device property, sends its updates to the instance labelled
 * 2, and lets them print for about 20 seconds before cancelling the link. The callback prints the
 * device name, the last error, the first character of the output text, devTimeout and the data
 * format.
 */
package tests;

import de.pellerio.tine.client.TLink;
import de.pellerio.tine.client.TLinkCallback;
import de.pellerio.tine.client.TLinkFactory;
import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.histUtils.THistorySource;
import de.pellerio.tine.types.FLTINT;

public class TestTineAsync implements TLinkCallback  {

    static TLink lnk = null;
    static TDataType dout = null;
    static TestTineAsync instance = new TestTineAsync(1);
    static TestTineAsync instance2 = new TestTineAsync(2);

    volatile int count = 0;

    private int instN;

    TestTineAsync(int i) {
        instN = i;
    }

    public static void main(String[] args) throws Throwable {

        
        TLinkFactory.setOutputDebugLevel(3);
        THistorySource signal = new THistorySource();
        FLTINT[] hst = new FLTINT[500];
        double stop = System.currentTimeMillis() / 1000.;
        // start is 86400 seconds, one day, before stop; both are seconds held as doubles.
        double start = stop - 86400;

        int intForTimeOut = 1000;
        dout = new TDataType(64000, (short) 254);
        
        TLink dev = new TLink("/PETRA/NEG.STROMKREISE/OL151.6-OL129.3", "CPrtHigh", dout, null, (short) 1);
        // The returned status is checked only after execute. A negative value cancels the link at
        // once.
        int sts = dev.attach((short) 3, instance2, intForTimeOut);
        int cc=dev.execute(500, true);
        dev.getError(cc);
        if (sts < 0) {
            dev.cancel();
        }
        // The two 10-second waits give callbacks time to arrive before the link is cancelled.
        Thread.sleep(10000);
        System.out.println("This is the END");
        Thread.sleep(10000);
        dev.cancel();
        
        System.exit(0);

    }

    public void callback(TLink link) {
        
        System.out.println("Callback: " + link.getFullDeviceName()+" :"+link.getLastError());
        TDataType ldout = link.getOutputDataObject();
        String outputText=ldout.toString();
        // The length check stops substring(0, 1) from throwing on empty output text.
        if(outputText != null && outputText.length()>0){
            System.out.println(instN + " -> " + ldout.toString().substring(0, 1) +"; ID="+link.devTimeout+"; format="+ldout.getFormat());
        }else{
            System.out.println(instN + " -> " + "; ID="+link.devTimeout+"; format="+ldout.getFormat());
        }
        count++;
    }
}
