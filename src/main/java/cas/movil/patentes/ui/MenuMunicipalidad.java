package cas.movil.patentes.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cas.movil.patentes.R;

//La menú municipalida es la más sencillas de todas, ella tiene tres accesos rápidos
//donde el usuario se puede conectar a diferentes páginas web por el navegador
//de android
public class MenuMunicipalidad extends Activity {
	//variables correspondientes a las tres imagenes que se muestran en la pantarlla
	ImageView btnColina,btnQuilicura,btnEstacion;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_municipalidad);
		
		//Se usan estos valores para tener un linker a la pagina por un link
		//e-com.cl sirve para pagar el permiso de circulacion
		btnColina=(ImageView)findViewById(R.id.btnColina);
		btnQuilicura=(ImageView)findViewById(R.id.btnQuilicura);
		btnEstacion=(ImageView)findViewById(R.id.btnEstacion);
		
		//Los listener iniciales para la direccion de cada municipalidad
		//que se encuentra configurada por el numero de cod Munic
		btnColina.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				// Each button opens a fixed payment address in whatever app handles web links. The
				// three addresses differ only in the codmunic value.
				String DIRECCION="http://www.e-com.cl/pagos/permisocirculacion/renovacion/m_placa.asp?codmunic=13&codpago=2&codportal=2&agent=1";
				Intent intent= new Intent (Intent.ACTION_VIEW, Uri.parse(DIRECCION));
				startActivity(intent);
				
			}
		});
        btnQuilicura.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				String DIRECCION="http://www.e-com.cl/pagos/permisocirculacion/renovacion/m_placa.asp?codmunic=28&codpago=2&codportal=2&agent=1";
				Intent intent= new Intent (Intent.ACTION_VIEW, Uri.parse(DIRECCION));
				startActivity(intent);
				
			}
		});
                btnEstacion.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				String DIRECCION="http://www.e-com.cl/pagos/permisocirculacion/renovacion/m_placa.asp?codmunic=37&codpago=2&codportal=2&agent=1";
				Intent intent= new Intent (Intent.ACTION_VIEW, Uri.parse(DIRECCION));
				startActivity(intent);
				
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu_municipalidad, menu);
		return true;
	}

}
