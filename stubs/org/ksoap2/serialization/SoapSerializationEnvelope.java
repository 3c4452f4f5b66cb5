// Stand-in for the ksoap2 library's SoapSerializationEnvelope (not served here): writes the SOAP
// 1.1 request for its SoapObject and reads the text of the answer's result element.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    public final int version;
    /** Kept as given; the request is written the same way either way. */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the answer's result element. */
    public Object getResponse() {
        return bodyIn;
    }

    /** The request: soap:Envelope, soap:Body, then the method in its namespace with one element per property. */
    public String toXml() {
        SoapObject o = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        sb.append("<ns:").append(o.name).append(" xmlns:ns=\"").append(escape(o.namespace)).append("\">");
        for (int i = 0; i < o.nombres.size(); i++) {
            String n = o.nombres.get(i);
            Object v = o.valores.get(i);
            sb.append('<').append(n).append('>').append(v == null ? "" : escape(v.toString())).append("</").append(n).append('>');
        }
        return sb.append("</ns:").append(o.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads the answer into bodyIn: the text of the first element inside the Body's response element. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setInput(in, null);
        int body = -1;
        for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
            if (ev != XmlPullParser.START_TAG) continue;
            String n = p.getName().substring(p.getName().indexOf(':') + 1);
            if (n.equals("Fault")) throw new IOException("SOAP Fault");
            if (body < 0 && n.equals("Body")) body = p.getDepth();
            else if (body > 0 && p.getDepth() == body + 2) {
                bodyIn = p.nextText();
                return;
            }
        }
        throw new XmlPullParserException("No result in the SOAP answer");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
