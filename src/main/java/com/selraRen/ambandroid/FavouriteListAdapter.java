/*
 * Binds each MapCityData to a list row, filling six text views with title, deal type,
 * municipality, polygon, area and price, and caches the row's views in a holder. For the
 * map_detail_item layout it also wires two buttons. The favourite button adds or removes the item
 * through DataManager and redraws the list. The details button hands this list to
 * MapResultFragment.data and opens MapDetailsFragment in MainActivity. The same data list backs
 * the ArrayAdapter, so items removed from it here disappear from the list on the next redraw.
 */
package com.selraRen.ambandroid;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.datamodels.MapCityData;
import com.selraRen.ambandroid.fragments.MapDetailsFragment;
import com.selraRen.ambandroid.fragments.MapResultFragment;
import com.selraRen.ambandroid.utility.Utils;

import java.util.List;

public  class FavouriteListAdapter extends ArrayAdapter<MapCityData> {

	int layoutResourceId;
	Context context;
	List<MapCityData> data = null;
	/**
	 * When true, unfavouriting an item also removes it from the shown list; when false the row
	 * stays and only its icon changes.
	 */
	boolean canRemoveFromList = false;

	/**
	 * The context must be an Activity for inflation, and a MainActivity if the details button is
	 * used; data is the list this adapter shows and edits.
	 */
	public FavouriteListAdapter(Context context, int layoutResourceId, List<MapCityData> data, boolean canRemoveFromList) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.canRemoveFromList = canRemoveFromList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final FavouriteItemHolder holder;

		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag, so each view is searched for once.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new FavouriteItemHolder();
			holder.txtTitle1 = (TextView) row.findViewById(R.id.textView1);
			holder.txtTitle2 = (TextView) row.findViewById(R.id.textView2);
			holder.txtTitle3 = (TextView) row.findViewById(R.id.textView3);
			holder.txtTitle4 = (TextView) row.findViewById(R.id.textView4);
			holder.txtTitle5 = (TextView) row.findViewById(R.id.textView5);
			holder.txtTitle6 = (TextView) row.findViewById(R.id.textView6);
			// Only this layout has the two image views, so the holder's image fields stay null for
			// other layouts, and every later use of them is guarded by the same check.
			if (layoutResourceId == R.layout.map_detail_item) {
				holder.favImage = (ImageView)row.findViewById(R.id.favImageView);
				holder.detailsImage = (ImageView)row.findViewById(R.id.detailsImageView);
			}
			row.setTag(holder);
		} else {
			holder = (FavouriteItemHolder) row.getTag();
		}

		final MapCityData dataItem = data.get(position);
		String tipus;
		// A tipus equal to "Venda", ignoring case, shows the buy string; any other value shows
		// rent.
		if (dataItem.getTipus().equalsIgnoreCase("Venda")) {
			tipus = context.getString(R.string.buy);
		}
		else {
			tipus = context.getString(R.string.rent);
		}
		holder.txtTitle1.setText(dataItem.getTitulo());
		holder.txtTitle2.setText(tipus);
		holder.txtTitle3.setText(dataItem.getMunicipionom());
		holder.txtTitle4.setText(dataItem.getPoligononom());
		holder.txtTitle5.setText(String.format("%s: %s %s", context.getString(R.string.area), Utils.formatInteger(dataItem.getSuperficie()), " m²"));


		int precio_lloguer = dataItem.getPrecio_lloguer();
		int precio_venta = dataItem.getPrecio_venta();

		// The price line depends on tipus, and a price of 0 shows the not-available text. For
		// "Lloguer o venda" with sale 0 and rent 500, the view holds the sale label with
		// not-available, then a second line with the rent label and 500 formatted, followed by €.
		if (dataItem.getTipus().equals("Venda")) {
			if (precio_venta == 0) {
				holder.txtTitle6.setText(String.format("%s %s", context.getString(R.string.sale), context.getString(R.string.not_available)));
			} else {
				holder.txtTitle6.setText(String.format("%s %s%s", context.getString(R.string.sale), Utils.formatInteger(precio_venta)," €"));
			}
		} else if (dataItem.getTipus().equals("Lloguer o venda")) {
			if (precio_venta == 0) {
				holder.txtTitle6.setText(String.format("%s %s", context.getString(R.string.sale), context.getString(R.string.not_available)));
			} else {
				holder.txtTitle6.setText(String.format("%s %s%s", context.getString(R.string.sale), Utils.formatInteger(precio_venta), " €"));
			}
			if (precio_lloguer == 0) {
				holder.txtTitle6.append(String.format("\n%s: %s", context.getString(R.string.rent) , context.getString(R.string.not_available)));
			} else {
				holder.txtTitle6.append(String.format("\n%s: %s%s", context.getString(R.string.rent), Utils.formatInteger(precio_lloguer), " €"));
			}
		} else if (dataItem.getTipus().equals("Lloguer")) {
			if (precio_lloguer == 0) {
				holder.txtTitle6.setText(String.format("%s: %s", context.getString(R.string.rent), context.getString(R.string.not_available)));
			} else {
				holder.txtTitle6.setText(String.format("%s: %s%s", context.getString(R.string.rent), Utils.formatInteger(precio_lloguer), " €"));
			}
		}

		// Listeners are set on every bind, not only on inflation, so a recycled row's buttons act
		// on the item now shown rather than its earlier one.
		if (layoutResourceId == R.layout.map_detail_item) {
			holder.favImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An item counts as a favourite when its getMd5 value finds an entry in the
					// favourite map. The click flips that state, and notifyDataSetChanged reruns
					// getView, which redraws the icon below.
					if (DataManager.getInstance().getMapCityDataForKeyFromFavouriteMap( dataItem.getMd5()) != null) {
						DataManager.getInstance().removeFavourites(dataItem);
						if (canRemoveFromList) {
							data.remove(dataItem);
						}
					} else {
						DataManager.getInstance().saveFavourites(dataItem);
					}
					notifyDataSetChanged();
				}
			});
			holder.detailsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapDetailsFragment fragment = new MapDetailsFragment();
					// The details screen moves through MapResultFragment.data, so it gets this
					// list, the results' or the favourites'.
					MapResultFragment.data = data;
					fragment.init(dataItem);
					((MainActivity)context).switchContent(fragment, MainActivity.FRAGMENTS.MapDetails);
				}
			});
				// The icon is set from the favourite map on each bind, so it follows changes made
				// here or elsewhere once the list redraws.
				if (DataManager.getInstance().getMapCityDataForKeyFromFavouriteMap( dataItem.getMd5()) != null) {
					holder.favImage.setImageResource(R.drawable.favorito_on);
				}else {
					holder.favImage.setImageResource(R.drawable.favorito_off);
				}
		}
		return row;
	}

	/**
	 * Caches the row's looked-up views; favImage and detailsImage are set only for map_detail_item
	 * rows.
	 */
	static class FavouriteItemHolder {
		TextView txtTitle1;
		TextView txtTitle2;
		TextView txtTitle3;
		TextView txtTitle4;
		TextView txtTitle5;
		TextView txtTitle6;
		ImageView favImage;
		ImageView detailsImage;
	}
}
