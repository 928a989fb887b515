/*
 * Reads one fixed address a hundred times, printing each result and how many milliseconds the read
 * took. The helper methods all work through the same static address, call and data objects, so
 * each call overwrites what the one before it left there. testMergeAdr uses its own address object
 * instead, and prints the outcome of every base and merge pair.
 */
package tests;

import java.util.logging.Level;
import java.util.logging.Logger;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

public class Main   {
  /**
   * Shared by showAdr, mergeAdr and readAdr, so these helpers must run one at a time.
   */
  static EqAdr addr = new EqAdr();
  static EqCall call = new EqCall();
  static EqData data = new EqData();
  static EqData result = new EqData();

  private static void showAdr( String adr){
      addr.adr(adr);
      System.out.println("IN  = " + adr);
      System.out.println("Merge = P: " + addr.protocol() + " H: " + addr.host() + " F: " + addr.facility() + " D: " + addr.device() + " L: " + addr.location() + " P: " + addr.property() );
  }
  private static void mergeAdr( String adr){
      addr.merge(adr);
      System.out.println("IN  = " + adr);
      System.out.println("Adr = P: " + addr.protocol() + " H: " + addr.host() + " F: " + addr.facility() + " D: " + addr.device() + " L: " + addr.location() + " P: " + addr.property() );
  }
  private static void readAdr(EqAdr adr){
      // Reinitialises the shared request object before each read, because main reuses the same
      // instance on every pass of its loop.
      data.init();
      call.get(adr, data, result);
        // Zero means success. On any other code, get_string holds the error text, and that text is
        // printed together with the address.
        if (result.error() == 0) {
            System.out.println("  type = " + result.type() + " " + result.type_string());
            System.out.println("  length of the array = " + result.array_length());
            System.out.println("data: "+result.get_string());
            // Prints each element by index, from 0 up to array_length minus one. A length of 3
            // prints elements 0, 1 and 2.
            for (int j = 0; j < result.array_length(); j++) {
               System.out.println("data [" + j + "]: "+ result.get_string( j));
            } 
        } else {
            System.out.println("read data error: " +  result.get_string() + " ADR="+adr.toString());
        }
      
  }
  public static void testMergeAdr(){
      EqAdr adr = new EqAdr();
      String[] baseAdr = {
          "tango://host.example:123435/TEST/LxSineGen/SineGen0/Sine",
          "TEST/LxSineGen/SineGen0/Sine",
          "tango:/TEST/LxSineGen/SineGen0/Sine",
          "tango:TEST/LxSineGen/SineGen0/Sine",
          "tango:/host:123/TEST/LxSineGen/SineGen0/Sine",
          ":123/TEST/LxSineGen/SineGen0/Sine",
          "://host.example/TEST/LxSineGen/SineGen0/Sine",
          "//host.example/TEST/LxSineGen/SineGen0/Sine",
          "tango://host.example:123435/TEST/LxSineGen/SineGen0/Sine"
      };
      
      String[] mergeAdr = {
          "///.pAdd",
          "//L/",
          "F/.Dadd//",
          "protocol://cpu.example:435///.locADD/"
      };

      // These loops only report invalid strings. Invalid ones are still merged below.
      for (int i = 0; i < baseAdr.length; i++) {
              if(!EqAdr.isValidAdr(baseAdr[i]) ){
                  System.out.println("Adr is NOT valid: "+baseAdr[i]);
              }
      }
      for (int j = 0; j < mergeAdr.length; j++) {
              if(!EqAdr.isValidAdr(mergeAdr[j])){
                  System.out.println("Adr is NOT valid: "+mergeAdr[j]);
              }
      }

      for (int i = 0; i < baseAdr.length; i++) {
          for (int j = 0; j < mergeAdr.length; j++) {
              // The base is set again before each merge, so no result builds on the previous
              // merge. With 9 bases and 4 merge strings, 36 results are printed.
              adr.set_adr(baseAdr[i]);            
              adr.merge(mergeAdr[j]);
              System.out.println("Base  ="+baseAdr[i]);
              System.out.println("Merge ="+mergeAdr[j]);
              System.out.println("Result="+adr.show_adr());                    
          }
      }
  }
  public static void main(String[] args) {
      
      EqAdr adr = new EqAdr("TEST.DIAG/KICKERPS/PS06/ETHERNET.CONNECT_TIMEOUT");      
      for (int l = 0; l < 100; l++) {
          // Wall-clock time around a single read. Because it is measured in milliseconds, a very
          // fast read may print 0 ms.
          long t1 = System.currentTimeMillis();
          readAdr(adr);
          long t2 = System.currentTimeMillis();
          long t = t2 - t1;
          System.out.println("Time = "+ t+" ms");
          try {
              Thread.sleep(30);
          } catch (InterruptedException ex) {
              // If the pause is interrupted, it is logged and the loop goes on to the next read.
              Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
          }
                
      }
      System.exit(0);
  }
}
