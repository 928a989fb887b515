/*
 * After one synchronous read, monitors the same address and prints a line only when the integer
 * value changes, stamped with the current millisecond time.
 */
package tests;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.time_t;

public class TestDoocsAsyncChannel implements EqCallback {

    static TestDoocsAsyncChannel instance = new TestDoocsAsyncChannel();
    volatile int count = 0;
    /**
     * The last integer seen. It starts at 0, so the first successful value other than 0 prints as
     * a change from 0.
     */
    static int lastData = 0;

    public static void main(String[] args) throws Throwable {


        EqAdr addr1 = new EqAdr("TTF2.VAC/SFLASH/AREA1/AREA_STS.ALARM");
        EqCall call = new EqCall();
        EqData data1 = new EqData();
        time_t tTo = new time_t((int) (System.currentTimeMillis() / 1000) + 10);
        time_t tFrom = new time_t(tTo.value - 100000);
        data1.set(tFrom, tTo, 0, 0);
        EqData result1 = new EqData();
        call.get(addr1, data1, result1);



        call.get_monitor(addr1, data1, result1, 3, .1F, instance, new String("callback"));

        // 300000 * 1000 = 300,000,000 ms, about 83 hours, which is still within int range.
        Thread.sleep(300000*1000);

        call.clear_monitor(addr1);
        System.out.println("This is the END");
        System.exit(0);

    }

    public static void showData(EqData dataOut, String str) {
        if (dataOut.error() == 0) {
            if (dataOut.get_int() != lastData) {
                System.out.println("Old data= " + lastData + " -> " + dataOut.get_int() + " T=" + System.currentTimeMillis());
            }
        } else {
            System.out.println("Error: " + dataOut.get_string());
        }
        // This is updated on errors too, so after an error the next comparison uses whatever
        // get_int returned for the failed result.
        lastData = dataOut.get_int();
    }

    public void dataCallback(EqData dataOut, Object userData) {
        String str = (String) userData;
        showData(dataOut, str);
        count++;
    }
}
