import java.io.File;

import com.landafen.xflat.XmlConvert;

// Converts a flat file to XML: ConvertExample SCHEMA FLAT XML
public class ConvertExample {
    /**
     * Fewer than three arguments end in an ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        new XmlConvert(new File(args[0]), false).flatToXml(new File(args[1]), new File(args[2]));
    }
}
