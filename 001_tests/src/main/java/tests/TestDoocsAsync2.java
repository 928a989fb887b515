/*
 * Makes one synchronous history read and prints it, then subscribes to updates for a second
 * address with this class as the callback. It waits 30 seconds for updates and then clears
 * monitors on all six addresses before exiting. Each subscription passes a label string as user
 * data, and dataCallback casts it back to print it beside the value.
 */
package tests;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.time_t;

public class TestDoocsAsync2 implements EqCallback {

    static TestDoocsAsync2 instance = new TestDoocsAsync2();
    /**
     * Volatile so that increments made in callbacks are visible to other threads.
     */
    volatile int count = 0;

    public static void main(String[] args) throws Throwable {


        EqAdr addr1 = new EqAdr("TTF2.DIAG/DOSEPWRMETER/UND1.1L/DOSE.HIST");
        EqAdr addr2 = new EqAdr("TEST.DOOCS/SINGENERATOR/COS/DATA");
        EqAdr addr3 = new EqAdr("TEST.DOOCS/SINGENERATOR/TAN/DATA");
        EqAdr addr4 = new EqAdr("TEST/LxSineServer/SineGen1/Sine");
        EqAdr addr5 = new EqAdr("TTF2.DIAG/DosePwrMeter/UND1.1L/DOSE");
        EqAdr addr = new EqAdr("TEST.DOOCS/SINGENERATOR/COS/DATA");
        EqCall call = new EqCall();
        EqData data = new EqData();
        EqData data1 = new EqData();
        // Requested window in seconds. It ends 10 s after now and starts 100000 s before its end,
        // so with now = 1000000 it runs from 900010 to 1000010.
        time_t tTo = new time_t((int) (System.currentTimeMillis() / 1000) + 10);
        time_t tFrom = new time_t(tTo.value - 100000);
        data1.set(tFrom, tTo, 0, 0);
        EqData result = new EqData();
        EqData result1 = new EqData();
        EqData result2 = new EqData();
        EqData result3 = new EqData();
        EqData result4 = new EqData();
        EqData result5 = new EqData();
        result.allocate_array(110, 1024, 0);
        result5.allocate_array(110, 1024, 0);
        call.get(addr1, data1, result1);
        showData(result1, "TineGetHist");
        call.get_monitor(addr5, data, result4, 3, 1F, instance, new String("TINE 4 callback"));
        EqData result22 = new EqData();

        // The main thread only waits here. Any output during this time comes from callbacks.
        Thread.sleep(30000);
        call.clear_monitor(addr);
        call.clear_monitor(addr1);
        call.clear_monitor(addr2);
        call.clear_monitor(addr3);
        call.clear_monitor(addr4);
        call.clear_monitor(addr5);
        System.out.println("This is the END");
        System.exit(0);

    }

    public static void showData(EqData dataOut, String str) {
        if (dataOut.error() == 0) {
            System.out.println(str + " -> " + dataOut.get_string());
        } else {
            System.out.println("Error: " + dataOut.get_string());
        }
    }

    public void dataCallback(EqData dataOut, Object userData) {
        String str = (String) userData;
        showData(dataOut, str);
        count++;
    }
}
