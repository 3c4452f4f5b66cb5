package com.zenvotra.clases;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Controlador de SOAP
 */
public class SoapController extends AsyncTask<String, Integer, String> {
    final String NAMESPACE = "http://soap-service.example/soap/";
    // A setting (system property viuxabia.soap.url) points it at another server, such as a local one.
    final String URL = System.getProperty("viuxabia.soap.url", "https://soap-service.example/soap/");
    protected Context ctx;
    String message;
    ProgressDialog progressDialog = null;

    /**
     * When message is non-null, ctx must be able to show a dialog. A null message runs the call
     * with no progress dialog.
     */
    public SoapController(Context ctx, String message) {
        super();
        this.ctx = ctx;
        this.message = message;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (null != message) {
            progressDialog = new ProgressDialog(this.ctx);
            progressDialog.setTitle(null);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so it stays up until onPostExecute dismisses it, even when the call
            // fails.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if ((progressDialog != null) && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Se ignora si el diálogo ya no está asociado a la ventana
            }
        }
    }

    /**
     * parametros[0] is the method name, followed by name/value pairs. For example, ("Metodo", "a",
     * "1", "b", "2") sends a=1 and b=2. An odd number of trailing entries throws
     * ArrayIndexOutOfBoundsException at parametros[i+1].
     */
    @Override
    protected String doInBackground(String... parametros) {
        // Construimos el mensaje, el primer parámetro es el nombre del WebService
        SoapObject request = new SoapObject(NAMESPACE, parametros[0]);

        // Seguidamente vamos metiendo las propiedades, par a par.
        for (int i=1; i<parametros.length; i+=2)
            request.addProperty(parametros[i], parametros[i+1]);


        // Construimos el sobre
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // Asignamos el mensaje al sobre
        envelope.setOutputSoapObject(request);
        // Codificación compatible con servicios .NET
        envelope.dotNet = true;



        // Creamos el transporte con la url del servicio
        HttpTransportSE transporte = new HttpTransportSE(URL);

        // Stays null when the call throws IOException or XmlPullParserException. onPostExecute
        // then receives null.
        String res = null;
        try {
            // Mediante soapAction indicamos el espacio + el nombre del WebService
            transporte.call(NAMESPACE + parametros[0], envelope);

            res = envelope.getResponse().toString();
            Log.d("SOAPCTL", res);
            // Runs on the background thread, before onPostExecute, and only when the call
            // succeeds.
            if(task != null){
                task.onBack(res);
            }
        }
        catch (IOException e) {
            Log.d("SOAPCTL", "IOException: " + e.getCause() + " || " + e.getMessage());
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            Log.d("SOAPCTL", "XmlPullParserException: " + e.getCause() + " || " + e.getMessage());
            e.printStackTrace();
        }

        return res;
    }

    // -- Interface
    OnBackgroundTask task;

    /**
     * Interface para el SoapController
     */
    public interface OnBackgroundTask {
        void onBack(String res);
    }

    /**
     * Añade una interface para el background
     * @param t Una tarea background
     */
    public void setTask(OnBackgroundTask t) {
        // Set this before execute(); doInBackground reads it only once the response has arrived.
        task = t ;
    }

}
