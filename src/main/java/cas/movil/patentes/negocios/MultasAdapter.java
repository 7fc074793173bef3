/*
 * Feeds an expandable list with one fixed group whose rows are fines, each showing a reason and an
 * amount, while the group row shows how many fines there are and their summed amount. The list
 * starts empty. agregarDatos refills the only child list, recomputes the stored total and notifies
 * the view. getGroupView reads that stored total rather than summing on each draw. Group and child
 * rows inflate the same layout and fill the same two text views in it.
 */
package cas.movil.patentes.negocios;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cas.movil.patentes.R;
import cas.movil.patentes.datos.Multa;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MultasAdapter extends BaseExpandableListAdapter {

    private Context context;

    private ArrayList<String> groups;
    /**
     * Child lists are indexed by group position; only index 0 exists, matching the single entry in
     * groups.
     */
    private ArrayList<ArrayList<Multa>> children;
    /**
     * Sum of the amounts last passed to agregarDatos, shown on the group row.
     */
    private int total;

    public MultasAdapter(Context context) {
        this.context = context;

        groups = new ArrayList<String>(0);
        groups.add("Multas - Ver detalle");

        children = new ArrayList<ArrayList<Multa>>();
        children.add(new ArrayList<Multa>());

        total = 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Multa getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Multa multa = getChild(groupPosition, childPosition);

        // Inflates only when the list offers no recycled row; otherwise both text views are
        // overwritten below, so no value from an earlier fine remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_lista_expandible, null);
        }

        // The pattern prints a dollar sign and grouped thousands with no decimals, e.g. 17500
        // becomes $17,500, with the grouping symbol taken from the default locale.
        DecimalFormat formato = new DecimalFormat("$#,###");

        TextView txtMultas = (TextView) convertView.findViewById(R.id.textoIdentificador);
        TextView txtValores = (TextView) convertView.findViewById(R.id.valorIdentificador);

        txtMultas.setText(multa.getMotivo());
        txtValores.setText(formato.format(multa.getMonto()));

        Log.i("alto", "" + convertView.getMeasuredHeight());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final String group = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_lista_expandible, null);
        }

        DecimalFormat formato = new DecimalFormat("$#,###");

        TextView txtPadre = (TextView) convertView.findViewById(R.id.textoIdentificador);
        TextView txtTotal = (TextView) convertView.findViewById(R.id.valorIdentificador);

        // Counts the children of group 0 directly, since it is the only group; with three fines
        // the label reads "Multas - Ver detalle (3)".
        txtPadre.setText(group + " (" + getChildrenCount(0) + ")");
        txtTotal.setText(formato.format(total));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Fine rows are for display only, so tapping them selects nothing.
        return false;
    }

    /**
     * Replaces the fines shown. It clears the list, copies each element and sums their amounts, so
     * 15000 and 2500 give a total of 17500. It then notifies so the group label and rows redraw. A
     * null array only clears the list: it keeps the previous total and sends no notification.
     */
    public void agregarDatos(Multa[] multas) {
        children.get(0).clear();

        if (multas != null) {
            int suma = 0;
            for (int i = 0; i < multas.length; i++) {
                children.get(0).add(multas[i]);
                suma += multas[i].getMonto();
            }
            total = suma;
            notifyDataSetChanged();
        }
    }

}
