/*
 * Carries one value of many possible wire types over XDR streams as a discriminated union, where
 * data_sel picks the one public field that means anything. xdrEncode writes data_sel as a 32-bit
 * int and then only the matching field, and xdrDecode reads data_sel first and uses it to choose
 * which field to fill. Both switches must therefore list the same selectors with byte-for-byte
 * matching layouts. Scalars and primitive vectors go straight through the stream calls, single
 * structs use their own xdrEncode method and stream constructor, and struct arrays are written as
 * a count followed by each element. Fields that are not selected are neither written nor cleared,
 * so an instance reused for several decodes can keep leftovers from earlier selectors.
 */
package ttf.doocs.clnt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Implementing XdrAble lets instances be passed wherever the ONC RPC library accepts an XdrAble
 * argument or result, with xdrEncode and xdrDecode as the two entry points.
 */
public class DataUnion implements XdrAble {

    /**
     * Discriminant written first on the wire and read first on decode, and it alone decides which
     * field below is encoded. Values with no case, such as 0 (the value after the no-arg
     * constructor), 9, 16, 119 or 1004, give a message of just this int and leave every other
     * field untouched on decode.
     */
    public int    data_sel;
    
    /**
     * The trailing number on each field is the data_sel value whose case reads and writes that
     * field, and every one matches the case labels in both switches, so the comments can be used
     * as the selector table.
     */
    public int d_int; // DATA_INT = 1 /* 32 bit */
    public short d_short; // DATA_SHORT = 8
    /**
     * Carried as a plain XDR int rather than an XDR boolean, so any 32-bit value round-trips
     * unchanged; nothing in this class limits it to 0 or 1.
     */
    public int d_bool; // DATA_BOOL = 4 /* 1= true */
    public float d_float; // DATA_FLOAT = 2 /* 32 bit */
    public double d_double; // DATA_DOUBLE = 6
    /**
     * Unlike d_char16, this array may be any length, because its case writes an explicit length
     * word before the bytes.
     */
    public byte d_char[]; // DATA_CHAR = 3 /* unbounded greedy char array */
    public byte d_char16[]; // DATA_NAME16 = 5 /* a name for 16 bytes */

    /**
     * Single-struct arms; on decode each is replaced by a freshly constructed object, and on
     * encode the selected one must be non-null.
     */
    public dTDS d_tds; // DATA_TDS = 12 /* (float time, float data) */
    public dXY d_xy; // DATA_XY = 13
    public dIIII d_iiii; // DATA_IIII = 14 /* four integers */
    public dIFFF d_ifff; // DATA_IFFF = 15 /* int, three floats */
    public dFIS d_fis; // DATA_FIS = 17 /* float, int, short */
    public dTTII d_ttii; // DATA_TTII = 18 /* two int64s, two int32 */

    /**
     * Although their selectors sit in the 100s with the other arrays, these five are struct arrays
     * and use the same count-then-elements layout as the arrays further down.
     */
    public dNAME16FI d_name16fi[]; // DATA_NAME16FI = 111 /* name+16+float+int */
    public dNAME16II d_name16ii[]; // DATA_NAME16II = 112 /* name+16+int+int */
    public dNAME16 d_name16[]; // DATA_NAME16IS = 113 /* name+16+int+short */
    public dNAME32 d_name32[]; // DATA_NAME32 = 118
    public dNAME64 d_name64[]; // DATA_NAME64 = 117

    public dSPECTRUM d_spectrum; // DATA_SPECTRUM = 19
    public dXML d_xml; // DATA_XML = 20
    public dTEXT d_text; // DATA_TEXT = 7
    public dXYZS d_xyzs; // DATA_XYZS = 21
    public dIMAGE d_image; // DATA_IMAGE = 22 /*4 integers + bounded char array */
    public dTHUMBNAIL d_thumbnail; // DATA_THUMBNAIL = 23
    public dGSPECTRUM d_gspectrum; // DATA_GSPECTRUM = 24
    public dMDAF d_mdaf; // DATA_MDAF = 109

    /**
     * Primitive arrays are handed whole to the library's vector methods, which write and read
     * their own length word, so decodeCount is not used for them.
     */
    public int d_int_array[]; // DATA_INTV ARRAY = 105
    public short d_short_array[]; // DATA_SHORTV ARRAY = 115
    public float d_float_array[]; // DATA_FLOATV ARRAY = 100 /* greedy array of floats */
    public double d_double_array[]; // DATA_DOUBLEV ARRAY = 110
    public dA_BYTE d_byte_struct; // DATA_A_BYTE = 106 /* Bounded byte array */
    
    /**
     * Struct arrays: encode writes the Java array length and then each element in index order;
     * decode rebuilds the array from that count.
     */
    public dTDS d_tds_array[]; // DATA_TDSV ARRAY = 101
    public dTDSi d_tdsi_array[]; // DATA_TDSVi ARRAY = 107
    public dXY d_xy_array[]; // DATA_XYV ARRAY = 102
    public dXYZS d_xyzs_array[]; // DATA_XYZSV ARRAY = 108
    public dUSTR d_ustr_array[]; // DATA_USTRV ARRAY = 103
    public dFIS d_fis_array[]; // DATA_FISV ARRAY = 104
    public dFI d_fi_array[]; // DATA_FIV ARRAY = 114
    public dII d_ii_array[]; // DATA_IIV ARRAY = 116
    public dTHUMBNAIL d_thumbnail_array[]; // DATA_THUMBNAILV ARRAY = 120

    /**
     * Time-series struct arrays, selectors 1000 to 1015 with no case for 1004, all use the same
     * count-then-elements layout as the arrays above.
     */
    public dTS_BOOL d_ts_bool_array[]; // DATA_TS_BOOLV ARRAY = 1000
    public dTS_INT d_ts_int_array[]; // DATA_TS_INTV ARRAY = 1001
    public dTS_FLOAT d_ts_float_array[]; // DATA_TS_FLOATV ARRAY = 1002
    public dTS_DOUBLE d_ts_double_array[]; // DATA_TS_DOUBLEV ARRAY = 1003
    public dTS_STRING d_ts_char_array[]; // DATA_TS_CHARV ARRAY = 1005
    public dTS_USTR d_ts_ustr_array[]; // DATA_TS_USTRV ARRAY = 1006
    public dTS_XML d_ts_xml_array[]; // DATA_TS_XMLV ARRAY = 1007
    public dTS_XY d_ts_xy_array[]; // DATA_TS_XYV ARRAY = 1008
    public dTS_IIII d_ts_iiii_array[]; // DATA_TS_IIIIV ARRAY = 1009
    public dTS_IFFF d_ts_ifff_array[]; // DATA_TS_IFFFV ARRAY = 1010
    public dTS_FIS d_ts_fis_array[]; // DATA_TS_FISV ARRAY = 1011
    public dTS_TTII d_ts_ttii_array[]; // DATA_TS_TTIIV ARRAY = 1012
    public dTS_SPECTRUM d_ts_spectrum_array[]; // DATA_TS_SPECTRUMV = 1013
    public dTS_XYZS d_ts_xyzs_array[]; // DATA_TS_XYZSV = 1014
    public dTS_GSPECTRUM d_ts_gspectrum_array[]; // DATA_TS_GSPECTRUM = 1015

    /**
     * Leaves data_sel at 0 and every reference null, so a caller must set data_sel and its
     * matching field before xdrEncode; a selected field left null raises NullPointerException
     * partway through encoding.
     */
    public DataUnion() {}

    /**
     * Reads the element-count word that starts every struct array. A negative count, for example
     * the wire word 0xFFFFFFFF read as -1, raises RPC_CANTDECODEARGS; without this check the for
     * loops would run zero times and quietly accept the message as an empty array. No upper limit
     * is checked, and elements are decoded one at a time.
     */
    private static int decodeCount(XdrDecodingStream xdrs)
           throws OncRpcException, IOException
    {
        int count = xdrs.xdrDecodeInt();
        if (count < 0)
            throw new OncRpcException(OncRpcException.RPC_CANTDECODEARGS);
        return count;
    }
    
    /**
     * Same as the no-arg constructor followed by xdrDecode; any stream or format failure
     * propagates out, so no half-built instance reaches the caller.
     */
    public DataUnion(XdrDecodingStream xdrs)
           throws OncRpcException, IOException
    {
        this.xdrDecode(xdrs);
    }
    
    /**
     * Writes the discriminant and then the selected arm only; the layout of each case must stay
     * identical to the matching case in xdrDecode, or the peer will read later fields from the
     * wrong offsets.
     */
    public void xdrEncode(XdrEncodingStream xdrs)
           throws OncRpcException, IOException
    {
        // Must come before the arm, because the decoder reads this word to choose how to parse the
        // bytes that follow.
        xdrs.xdrEncodeInt(this.data_sel);
        // Cases are grouped by selector value, not by field order; a new arm needs a case here and
        // an identically laid out case in xdrDecode.
        switch (this.data_sel) {
        case 1:
        	xdrs.xdrEncodeInt(this.d_int);
            break;
        case 2:
        	xdrs.xdrEncodeFloat(this.d_float);
            break;
        case 3:
        	// Counted opaque data: a length word, then the bytes padded to a multiple of four. For
        	// example, 5 bytes take 4 + 5 + 3 = 12 bytes on the wire.
        	xdrs.xdrEncodeByteVector(this.d_char);
            break;
        case 4:
        	xdrs.xdrEncodeInt(this.d_bool);
            break;
        case 5:
        	// Fixed-length opaque with no length word, so both sides must agree on 16; since 16 is
        	// a multiple of four, no padding follows.
        	xdrs.xdrEncodeByteFixedVector(this.d_char16, 16);
            break;
        case 6:
        	xdrs.xdrEncodeDouble(this.d_double);
            break;
        case 7:
        	// Struct arms hand the stream to the field's own xdrEncode, which writes its members
        	// directly after the discriminant.
        	this.d_text.xdrEncode(xdrs);
            break;
        case 8:
        	// XDR has no 16-bit item, so the short is widened to a full 4-byte word on the wire.
        	xdrs.xdrEncodeShort(this.d_short);
            break;
        case 12:
        	this.d_tds.xdrEncode(xdrs);
            break;
        case 13:
        	this.d_xy.xdrEncode(xdrs);
            break;
        case 14:
        	this.d_iiii.xdrEncode(xdrs);
            break;
        case 15:
        	this.d_ifff.xdrEncode(xdrs);
            break;
        case 17:
        	this.d_fis.xdrEncode(xdrs);
            break;
        case 18:
        	this.d_ttii.xdrEncode(xdrs);
            break;
        case 19:
        	this.d_spectrum.xdrEncode(xdrs);
            break;
        case 20:
        	this.d_xml.xdrEncode(xdrs);
            break;
        case 21:
        	this.d_xyzs.xdrEncode(xdrs);
            break;
        case 22:
        	this.d_image.xdrEncode(xdrs);
            break;
        case 23:
        	this.d_thumbnail.xdrEncode(xdrs);
            break;
        case 24:
        	this.d_gspectrum.xdrEncode(xdrs);
            break;
        case 100:
        	// The library writes the element count and then each float, which lets the decode case
        	// read the length back without decodeCount.
        	xdrs.xdrEncodeFloatVector(this.d_float_array);
            break;
        case 101:
            {
                // The count comes from the Java array itself; a null array fails here after the
                // discriminant has already gone into the stream.
                int tmpcnt = d_tds_array.length;
                // The count word goes out before any element, matching decodeCount in xdrDecode.
                // With two elements, selector 101 gives the words 101, 2 and then the two
                // elements' own encodings.
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_tds_array[i].xdrEncode(xdrs);
            }
            break;
        case 102:
            {
                int tmpcnt = d_xy_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_xy_array[i].xdrEncode(xdrs);
            }
            break;
        case 103:
            {
                int tmpcnt = d_ustr_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ustr_array[i].xdrEncode(xdrs);
            }
            break;
        case 104:
            {
                int tmpcnt = d_fis_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_fis_array[i].xdrEncode(xdrs);
            }
            break;
        case 105:
        	// Same self-counting vector form as the float vector, with 4-byte ints.
        	xdrs.xdrEncodeIntVector(this.d_int_array);
            break;
        case 106:
        	// A single struct despite the 100s selector, so it delegates just like the
        	// scalar-struct arms.
        	this.d_byte_struct.xdrEncode(xdrs);
            break;
        case 107:
            {
                int tmpcnt = d_tdsi_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_tdsi_array[i].xdrEncode(xdrs);
            }
            break;
        case 108:
            {
                int tmpcnt = d_xyzs_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_xyzs_array[i].xdrEncode(xdrs);
            }
            break;
        case 109:
        	this.d_mdaf.xdrEncode(xdrs);
            break;
        case 110:
        	// Each double takes 8 bytes after the library's length word.
        	xdrs.xdrEncodeDoubleVector(this.d_double_array);
            break;
        case 111:
            {
                // Same count-then-elements pattern; the element type's xdrEncode sets each
                // element's width, and decode relies on the same type's constructor to read
                // exactly that width.
                int tmpcnt = d_name16fi.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_name16fi[i].xdrEncode(xdrs);
            }
            break;
        case 112:
            {
                int tmpcnt = d_name16ii.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_name16ii[i].xdrEncode(xdrs);
            }
            break;
        case 113:
            {
                int tmpcnt = d_name16.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_name16[i].xdrEncode(xdrs);
            }
            break;
        case 114:
            {
                int tmpcnt = d_fi_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_fi_array[i].xdrEncode(xdrs);
            }
            break;
        case 115:
        	// Each short is widened to 4 bytes inside the vector, as with the single short.
        	xdrs.xdrEncodeShortVector(this.d_short_array);
            break;
        case 116:
            {
                int tmpcnt = d_ii_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ii_array[i].xdrEncode(xdrs);
            }
            break;
        case 117:
            {
                int tmpcnt = d_name64.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_name64[i].xdrEncode(xdrs);
            }
            break;
        case 118:
            {
                int tmpcnt = d_name32.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_name32[i].xdrEncode(xdrs);
            }
            break;
        case 120:
            {
                // Selector 120 is the array form of the single thumbnail arm 23; both share the
                // element type's encoding.
                int tmpcnt = d_thumbnail_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_thumbnail_array[i].xdrEncode(xdrs);
            }
            break;
        // Time-series arrays start here and keep the same pattern, so a null element anywhere in
        // the array fails at its xdrEncode call.
        case 1000:
            {
                int tmpcnt = d_ts_bool_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_bool_array[i].xdrEncode(xdrs);
            }
            break;
        case 1001:
            {
                int tmpcnt = d_ts_int_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_int_array[i].xdrEncode(xdrs);
            }
            break;
        case 1002:
            {
                int tmpcnt = d_ts_float_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_float_array[i].xdrEncode(xdrs);
            }
            break;
        case 1003:
            {
                int tmpcnt = d_ts_double_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_double_array[i].xdrEncode(xdrs);
            }
            break;
        case 1005:
            {
                int tmpcnt = d_ts_char_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_char_array[i].xdrEncode(xdrs);
            }
            break;
        case 1006:
            {
                int tmpcnt = d_ts_ustr_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_ustr_array[i].xdrEncode(xdrs);
            }
            break;
        case 1007:
            {
                int tmpcnt = d_ts_xml_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_xml_array[i].xdrEncode(xdrs);
            }
            break;
        case 1008:
            {
                int tmpcnt = d_ts_xy_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_xy_array[i].xdrEncode(xdrs);
            }
            break;
        case 1009:
            {
                int tmpcnt = d_ts_iiii_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_iiii_array[i].xdrEncode(xdrs);
            }
            break;
        case 1010:
            {
                int tmpcnt = d_ts_ifff_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_ifff_array[i].xdrEncode(xdrs);
            }
            break;
        case 1011:
            {
                int tmpcnt = d_ts_fis_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_fis_array[i].xdrEncode(xdrs);
            }
            break;
        case 1012:
            {
                int tmpcnt = d_ts_ttii_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_ttii_array[i].xdrEncode(xdrs);
            }
            break;
        case 1013:
            {
                int tmpcnt = d_ts_spectrum_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_spectrum_array[i].xdrEncode(xdrs);
            }
            break;
        case 1014:
            {
                int tmpcnt = d_ts_xyzs_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_xyzs_array[i].xdrEncode(xdrs);
            }
            break;
        // Last handled selector; values above it fall through to default.
        case 1015:
            {
                int tmpcnt = d_ts_gspectrum_array.length;
                xdrs.xdrEncodeInt(tmpcnt);
                for(int i=0;i<tmpcnt;i++)
                    this.d_ts_gspectrum_array[i].xdrEncode(xdrs);
            }
            break;
        // Unknown selectors write nothing after the discriminant, so the receiver sees an arm with
        // no body.
        default:
            break;
        }
    }
    
    /**
     * Overwrites this instance in place: data_sel and the selected field change, and all other
     * fields keep whatever they held before.
     */
    public void xdrDecode(XdrDecodingStream xdrs)
           throws OncRpcException, IOException
    {
        // Set before the arm is read, so if the arm fails to decode, data_sel already names the
        // new arm while its field keeps its old value, or null.
        this.data_sel = xdrs.xdrDecodeInt();
        switch(this.data_sel){
            case 1:
                // Scalar arms read exactly one XDR item, mirroring the encode case with the same
                // selector.
                this.d_int = xdrs.xdrDecodeInt();
                break;
            case 2:
                this.d_float = xdrs.xdrDecodeFloat();
                break;
            case 3:
                // Reads the length word and that many bytes, skipping the padding; the result's
                // length is the wire length.
                this.d_char = xdrs.xdrDecodeByteVector();
                break;
            case 4:
                this.d_bool = xdrs.xdrDecodeInt();
                break;
            case 5:
                // Reads exactly 16 bytes with no length word, matching the encode case; a shorter
                // stream raises an exception from the library.
                this.d_char16 = xdrs.xdrDecodeByteFixedVector(16);
                break;
            case 6:
                this.d_double = xdrs.xdrDecodeDouble();
                break;
            case 7:
                // Struct arms construct a new object straight from the stream, and the constructor
                // consumes exactly the bytes its xdrEncode wrote.
                this.d_text = new dTEXT(xdrs);
                break;
            case 8:
                // Reads a 4-byte word and narrows it to a short.
                this.d_short = xdrs.xdrDecodeShort();
                break;
            case 12:
                this.d_tds = new dTDS(xdrs);
                break;
            case 13:
                this.d_xy = new dXY(xdrs);
                break;
            case 14:
                this.d_iiii = new dIIII(xdrs);
                break;
            case 15:
                this.d_ifff = new dIFFF(xdrs);
                break;
            case 17:
                this.d_fis = new dFIS(xdrs);
                break;
            case 18:
                this.d_ttii = new dTTII(xdrs);
                break;
            case 19:
                this.d_spectrum = new dSPECTRUM(xdrs);
                break;
            case 20:
                this.d_xml = new dXML(xdrs);
                break;
            case 21:
                this.d_xyzs = new dXYZS(xdrs);
                break;
            case 22:
                this.d_image = new dIMAGE(xdrs);
                break;
            case 23:
                this.d_thumbnail = new dTHUMBNAIL(xdrs);
                break;
            case 24:
                this.d_gspectrum = new dGSPECTRUM(xdrs);
                break;
            case 100:
                // The library reads its own length word, so a zero-length vector on the wire
                // yields an empty array, not null.
                this.d_float_array = xdrs.xdrDecodeFloatVector();
                break;
            case 101:
                {
                    // Validates the count before any element is read, so a negative count stops
                    // decoding before the loop.
                    int tmpLen = decodeCount(xdrs);
                    // The list grows as elements decode, so a large count with too few bytes
                    // behind it ends in a stream exception rather than a large up-front
                    // allocation.
                    List<dTDS> tmpList = new ArrayList<dTDS>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTDS(xdrs));
                    // The array length equals the decoded count; a count of 0 gives an empty array
                    // rather than null.
                    this.d_tds_array = tmpList.toArray(new dTDS[tmpList.size()]);
                }
                break;
            case 102:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dXY> tmpList = new ArrayList<dXY>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dXY(xdrs));
                    this.d_xy_array = tmpList.toArray(new dXY[tmpList.size()]);
                }
                break;
            case 103:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dUSTR> tmpList = new ArrayList<dUSTR>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dUSTR(xdrs));
                    this.d_ustr_array = tmpList.toArray(new dUSTR[tmpList.size()]);
                }
                break;
            case 104:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dFIS> tmpList = new ArrayList<dFIS>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dFIS(xdrs));
                    this.d_fis_array = tmpList.toArray(new dFIS[tmpList.size()]);
                }
                break;
            case 105:
                // Vector form matching the encode case; no decodeCount because the library reads
                // the length itself.
                this.d_int_array = xdrs.xdrDecodeIntVector();
                break;
            case 106:
                // Single struct, replaced with a new instance just like the scalar-struct arms.
                this.d_byte_struct = new dA_BYTE(xdrs);
                break;
            case 107:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTDSi> tmpList = new ArrayList<dTDSi>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTDSi(xdrs));
                    this.d_tdsi_array = tmpList.toArray(new dTDSi[tmpList.size()]);
                }
                break;
            case 108:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dXYZS> tmpList = new ArrayList<dXYZS>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dXYZS(xdrs));
                    this.d_xyzs_array = tmpList.toArray(new dXYZS[tmpList.size()]);
                }
                break;
            case 109:
                this.d_mdaf = new dMDAF(xdrs);
                break;
            case 110:
                // Reads the library's length word and then 8 bytes for each double.
                this.d_double_array = xdrs.xdrDecodeDoubleVector();
                break;
            case 111:
                {
                    // Struct arrays in the 100s use the same decodeCount-then-loop pattern as 101,
                    // in wire order.
                    int tmpLen = decodeCount(xdrs);
                    List<dNAME16FI> tmpList = new ArrayList<dNAME16FI>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dNAME16FI(xdrs));
                    this.d_name16fi = tmpList.toArray(new dNAME16FI[tmpList.size()]);
                }
                break;
            case 112:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dNAME16II> tmpList = new ArrayList<dNAME16II>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dNAME16II(xdrs));
                    this.d_name16ii = tmpList.toArray(new dNAME16II[tmpList.size()]);
                }
                break;
            case 113:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dNAME16> tmpList = new ArrayList<dNAME16>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dNAME16(xdrs));
                    this.d_name16 = tmpList.toArray(new dNAME16[tmpList.size()]);
                }
                break;
            case 114:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dFI> tmpList = new ArrayList<dFI>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dFI(xdrs));
                    this.d_fi_array = tmpList.toArray(new dFI[tmpList.size()]);
                }
                break;
            case 115:
                // Each element arrives as a 4-byte word and is narrowed to a short.
                this.d_short_array = xdrs.xdrDecodeShortVector();
                break;
            case 116:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dII> tmpList = new ArrayList<dII>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dII(xdrs));
                    this.d_ii_array = tmpList.toArray(new dII[tmpList.size()]);
                }
                break;
            case 117:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dNAME64> tmpList = new ArrayList<dNAME64>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dNAME64(xdrs));
                    this.d_name64 = tmpList.toArray(new dNAME64[tmpList.size()]);
                }
                break;
            case 118:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dNAME32> tmpList = new ArrayList<dNAME32>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dNAME32(xdrs));
                    this.d_name32 = tmpList.toArray(new dNAME32[tmpList.size()]);
                }
                break;
            case 120:
                {
                    // Array form of the thumbnail arm, decoded element by element with the same
                    // constructor as the single arm.
                    int tmpLen = decodeCount(xdrs);
                    List<dTHUMBNAIL> tmpList = new ArrayList<dTHUMBNAIL>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTHUMBNAIL(xdrs));
                    this.d_thumbnail_array = tmpList.toArray(new dTHUMBNAIL[tmpList.size()]);
                }
                break;
            case 1000:
                {
                    // Time-series arrays from here on repeat the validated-count loop; each
                    // element's constructor reads its full encoding before the next starts.
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_BOOL> tmpList = new ArrayList<dTS_BOOL>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_BOOL(xdrs));
                    this.d_ts_bool_array = tmpList.toArray(new dTS_BOOL[tmpList.size()]);
                }
                break;
            case 1001:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_INT> tmpList = new ArrayList<dTS_INT>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_INT(xdrs));
                    this.d_ts_int_array = tmpList.toArray(new dTS_INT[tmpList.size()]);
                }
                break;
            case 1002:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_FLOAT> tmpList = new ArrayList<dTS_FLOAT>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_FLOAT(xdrs));
                    this.d_ts_float_array = tmpList.toArray(new dTS_FLOAT[tmpList.size()]);
                }
                break;
            case 1003:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_DOUBLE> tmpList = new ArrayList<dTS_DOUBLE>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_DOUBLE(xdrs));
                    this.d_ts_double_array = tmpList.toArray(new dTS_DOUBLE[tmpList.size()]);
                }
                break;
            case 1005:
                {
                    // Selector 1005 fills d_ts_char_array, whose element type differs from the
                    // field name's suffix; encode reads the same field.
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_STRING> tmpList = new ArrayList<dTS_STRING>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_STRING(xdrs));
                    this.d_ts_char_array = tmpList.toArray(new dTS_STRING[tmpList.size()]);
                }
                break;
            case 1006:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_USTR> tmpList = new ArrayList<dTS_USTR>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_USTR(xdrs));
                    this.d_ts_ustr_array = tmpList.toArray(new dTS_USTR[tmpList.size()]);
                }
                break;
            case 1007:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_XML> tmpList = new ArrayList<dTS_XML>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_XML(xdrs));
                    this.d_ts_xml_array = tmpList.toArray(new dTS_XML[tmpList.size()]);
                }
                break;
            case 1008:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_XY> tmpList = new ArrayList<dTS_XY>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_XY(xdrs));
                    this.d_ts_xy_array = tmpList.toArray(new dTS_XY[tmpList.size()]);
                }
                break;
            case 1009:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_IIII> tmpList = new ArrayList<dTS_IIII>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_IIII(xdrs));
                    this.d_ts_iiii_array = tmpList.toArray(new dTS_IIII[tmpList.size()]);
                }
                break;
            case 1010:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_IFFF> tmpList = new ArrayList<dTS_IFFF>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_IFFF(xdrs));
                    this.d_ts_ifff_array = tmpList.toArray(new dTS_IFFF[tmpList.size()]);
                }
                break;
            case 1011:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_FIS> tmpList = new ArrayList<dTS_FIS>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_FIS(xdrs));
                    this.d_ts_fis_array = tmpList.toArray(new dTS_FIS[tmpList.size()]);
                }
                break;
            case 1012:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_TTII> tmpList = new ArrayList<dTS_TTII>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_TTII(xdrs));
                    this.d_ts_ttii_array = tmpList.toArray(new dTS_TTII[tmpList.size()]);
                }
                break;
            case 1013:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_SPECTRUM> tmpList = new ArrayList<dTS_SPECTRUM>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_SPECTRUM(xdrs));
                    this.d_ts_spectrum_array = tmpList.toArray(new dTS_SPECTRUM[tmpList.size()]);
                }
                break;
            case 1014:
                {
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_XYZS> tmpList = new ArrayList<dTS_XYZS>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_XYZS(xdrs));
                    this.d_ts_xyzs_array = tmpList.toArray(new dTS_XYZS[tmpList.size()]);
                }
                break;
            case 1015:
                {
                    // Last handled selector; its array replaces any earlier reference in the
                    // field.
                    int tmpLen = decodeCount(xdrs);
                    List<dTS_GSPECTRUM> tmpList = new ArrayList<dTS_GSPECTRUM>();
                    for(int i=0;i<tmpLen;i++)
                        tmpList.add(new dTS_GSPECTRUM(xdrs));
                    this.d_ts_gspectrum_array = tmpList.toArray(new dTS_GSPECTRUM[tmpList.size()]);
                }
                break;
            // Unknown selectors consume no bytes beyond the discriminant, so any body the sender
            // added is left unread in the stream.
            default:
                break;
        }
    }
}
