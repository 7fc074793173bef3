/*
 * Builds the app's start screen and prepares the comparator list that other screens share through
 * the static ListaVehiculos.lista_comparador field. The list is replaced with a new empty one when
 * the activity starts without saved state, or whenever the field is null. Two image buttons open
 * the plate search (BusquedaPorPatente) and the valuation screen (Tasacion), and a plain button
 * opens AcercaDe. While one of the image buttons is held down it shows a pressed image, and its
 * normal drawable comes back on release.
 */
package cas.movil.patentes.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cas.movil.patentes.R;
import cas.movil.patentes.datos.Vehiculo;

import java.util.ArrayList;

/**
 * The entry screen. A fresh start replaces ListaVehiculos.lista_comparador with a new empty list;
 * recreating this activity (for example on rotation) keeps the vehicles already added to the
 * comparator.
 */
public class MenuPrincipal extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);


        //Al ser la Activity principal se inicializa aqui la lista de vehiculos
        //a comparar (estatica en ListaVehiculos):
        if (savedInstanceState == null || ListaVehiculos.lista_comparador == null)
        	ListaVehiculos.lista_comparador = new ArrayList<Vehiculo>(0);
        // These locals are final because the anonymous listeners below capture them to swap each
        // button's image.
        final ImageView btPatente = (ImageView) findViewById(R.id.boton_buscar_vehiculo);
        final ImageView btTasacion = (ImageView) findViewById(R.id.boton_tasacion);
        Button btAcercaDe  = (Button) findViewById(R.id.boton_acerca_de);
        // The pressed images are decoded once here, and every ACTION_DOWN reuses these same Bitmap
        // objects. On ACTION_UP the normal drawable is set again from its resource id.
        final Bitmap patentePresionada = BitmapFactory.decodeResource(getResources(), R.drawable.boton_patente_presionado);
        final Bitmap autoPresionado = BitmapFactory.decodeResource(getResources(), R.drawable.boton_auto_presionado);
        
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        // Prefixes the string resource R.string.version with "ver. ".
        txtVersion.setText("ver. " + this.getString(R.string.version) );
        
        btPatente.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only press and release change the image; other touch actions fall through and
				// leave the current image as it is.
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	btPatente.setImageBitmap(patentePresionada);            
                    break;
                case MotionEvent.ACTION_UP:
                	btPatente.setImageResource(R.drawable.boton_patente);            
                    break;
            }
            // Returning false leaves the touch event unconsumed, so the view still handles it
            // itself and the click listener set below fires on release.
            return false;
			}
		});
        
        btTasacion.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	btTasacion.setImageBitmap(autoPresionado);            
                    break;
                case MotionEvent.ACTION_UP:
                	btTasacion.setImageResource(R.drawable.boton_auto);            
                    break;
            }
            return false;
			}
		});
        
       
        btPatente.setOnClickListener(new OnClickListener() {
      
            @Override
            public void onClick(View arg0) {        	
                Intent intent = new Intent(getApplicationContext(), BusquedaPorPatente.class);               
                startActivity(intent);
            }
        });
        
        // AcercaDe is opened from a plain Button, which gets no pressed-image swap.
        btAcercaDe.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {        	
                Intent intent = new Intent(getApplicationContext(), AcercaDe.class);               
                startActivity(intent);
            }
        });
        
        btTasacion.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {        	
                Intent intent = new Intent(getApplicationContext(), Tasacion.class);               
                startActivity(intent);
            }
        });
        
    }   
}
