package com.garvatix.resultados;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garvatix.resultados.util.L;

/**
 * Fragment base donde se pueden anhadir metodos comunes a todas las actividades de la app.
 * Para ello, crear en la clase concreta un metodo igual al metodo definido aqui, y en el
 * bloque de instrucciones llamar al metodo general, de esta forma se anhade funcionalidad
 * sin modificar su comportamiento.
 *
 */
public class Fragment_Base extends Fragment {

    public static CountDownTimer timerCount;

    private static boolean hasSoundAlarm = false;

    /**
     * Valor por defecto para la alarma
     */
    private static int alarmMin = 5;

    protected static long milisToSoundAlarm = -1L;

    private Context ctx;

    /**
     * Progress Dialog.
     */
    protected ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(ctx);
        } else {
            progressDialog = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_LIGHT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showLoadingDialog(String message) {
        // Ventana emergente de espera
        try {
            progressDialog.setTitle(getString(R.string.laboratorios_en_linea));
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch(Exception e) {
            L.p("ERROR " + e.getMessage());
        }

    }

    /**
     * Se encarga de cerrar el progressDialog.
     */
    protected void closeProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch(Exception e) {
            L.p(e.toString());
        }
    }

    /**
     * Se encarga de ocultar el teclado de la pantalla.
     */
    public void ocultarTeclado() {
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch(Exception e) {
            L.p(e.toString());
        }
    }

    /**
     * Lanza un alert con información.
     * @param title
     * @param text
     * @param buttonText
     * @param isBackToMenu
     */
    protected void launchAlert(final String title, final String text, String buttonText, boolean isBackToMenu) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(ctx).create();

        SpannableString s = new SpannableString(text);
        Linkify.addLinks(s, Linkify.WEB_URLS);

        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        mAlertDialog.setMessage(s);
        mAlertDialog.setTitle(title);
        mAlertDialog.setCancelable(true);

        DialogInterface.OnClickListener c = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
            }
        };

        mAlertDialog.setButton(buttonText, c);
        mAlertDialog.show();
        ((TextView) mAlertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
