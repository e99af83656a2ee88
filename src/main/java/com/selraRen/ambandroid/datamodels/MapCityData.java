/*
 * Carries one listing shown on the map: its position, prices, surface, municipality and polygon
 * ids, and text fields. It moves between JSON text and an Android Parcel. It can be built from a
 * JSON string, from explicit values, or from a Parcel written by writeToParcel. toJSONString
 * writes the same keys the JSON constructor reads, so its output can be read back. Only the
 * position can change after construction.
 */
package com.selraRen.ambandroid.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MapCityData implements Parcelable {

    /**
     * Each field's name equals its JSON key in the constructor and in toJSONString.
     */
    private double longitude;
    private double latitude;
    private int precio_lloguer;
    private int superficie;
    private boolean geolocalizada;
    private int municipioid;
    private int poligionoid;
    private int precio_venta;
    private String url;
    private int id;
    private String titulo;
    private String color;
    private int cantidad;
    private String tipo;
    private String md5;
    private String municipionom;
    private String oferta;
    private String poligononom;
    private String tipus;
    private int zindex;

    /**
     * A missing key or a wrong type is logged, not thrown. Fields read before the failing key keep
     * their values, and the rest stay at 0, false or null. Invalid JSON text leaves every field at
     * those defaults.
     */
    public MapCityData(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            this.longitude = jsonData.getDouble("longitude");
            this.latitude = jsonData.getDouble("latitude");
            this.precio_lloguer = jsonData.getInt("precio_lloguer");
            this.superficie = jsonData.getInt("superficie");
            this.geolocalizada = jsonData.getBoolean("geolocalizada");
            this.municipioid = jsonData.getInt("municipioid");
            this.poligionoid = jsonData.getInt("poligionoid");
            this.precio_venta = jsonData.getInt("precio_venta");
            this.url = jsonData.getString("url");
            this.id = jsonData.getInt("id");
            this.titulo = jsonData.getString("titulo");
            this.color = jsonData.getString("color");
            this.cantidad = jsonData.getInt("cantidad");
            this.tipo = jsonData.getString("tipo");
            this.md5 = jsonData.getString("md5");
            this.municipionom = jsonData.getString("municipionom");
            this.oferta = jsonData.getString("oferta");
            this.poligononom = jsonData.getString("poligononom");
            this.tipus = jsonData.getString("tipus");
            this.zindex = jsonData.getInt("zindex");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes values in field order and stores them without checks.
     */
    public MapCityData(double longitute, double latitude, int precio_lloguer, int superficie,
                       boolean geolocalizada, int municipioid, int poligionoid, int precio_venta,
                       String url, int id, String titulo, String color, int cantidad, String tipo,
                       String md5, String municipionom, String oferta, String poligononom,
                       String tipus, int zindex) {
        this.longitude = longitute;
        this.latitude = latitude;
        this.precio_lloguer = precio_lloguer;
        this.superficie = superficie;
        this.geolocalizada = geolocalizada;
        this.municipioid = municipioid;
        this.poligionoid = poligionoid;
        this.precio_venta = precio_venta;
        this.url = url;
        this.id = id;
        this.titulo = titulo;
        this.color = color;
        this.cantidad = cantidad;
        this.tipo = tipo;
        this.md5 = md5;
        this.municipionom = municipionom;
        this.oferta = oferta;
        this.poligononom = poligononom;
        this.tipus = tipus;
        this.zindex = zindex;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later read onto the wrong value.
     */
    protected MapCityData(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
        precio_lloguer = in.readInt();
        superficie = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        geolocalizada = in.readByte() != 0;
        municipioid = in.readInt();
        poligionoid = in.readInt();
        precio_venta = in.readInt();
        url = in.readString();
        id = in.readInt();
        titulo = in.readString();
        color = in.readString();
        cantidad = in.readInt();
        tipo = in.readString();
        md5 = in.readString();
        municipionom = in.readString();
        oferta = in.readString();
        poligononom = in.readString();
        tipus = in.readString();
        zindex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeInt(precio_lloguer);
        dest.writeInt(superficie);
        dest.writeByte((byte) (geolocalizada ? 1 : 0));
        dest.writeInt(municipioid);
        dest.writeInt(poligionoid);
        dest.writeInt(precio_venta);
        dest.writeString(url);
        dest.writeInt(id);
        dest.writeString(titulo);
        dest.writeString(color);
        dest.writeInt(cantidad);
        dest.writeString(tipo);
        dest.writeString(md5);
        dest.writeString(municipionom);
        dest.writeString(oferta);
        dest.writeString(poligononom);
        dest.writeString(tipus);
        dest.writeInt(zindex);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild instances and arrays of them from a Parcel, so it must
     * stay public static final and be named CREATOR.
     */
    public static final Creator<MapCityData> CREATOR = new Creator<MapCityData>() {
        @Override
        public MapCityData createFromParcel(Parcel in) {
            return new MapCityData(in);
        }

        @Override
        public MapCityData[] newArray(int size) {
            return new MapCityData[size];
        }
    };

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * These two setters are the only way to change an instance after it is built.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getPrecio_lloguer() {
        return precio_lloguer;
    }

    public int getSuperficie() {
        return superficie;
    }

    public boolean isGeolocalizada() {
        return geolocalizada;
    }

    public int getMunicipioid() {
        return municipioid;
    }

    public int getPoligionoid() {
        return poligionoid;
    }

    public int getPrecio_venta() {
        return precio_venta;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getColor() {
        return color;
    }

    public int getCantidad() {
        return cantidad;
    }

    public String getTipo() {
        return tipo;
    }

    public String getMd5() {
        return md5;
    }

    public String getMunicipionom() {
        return municipionom;
    }

    public String getOferta() {
        return oferta;
    }

    public String getPoligononom() {
        return poligononom;
    }

    public String getTipus() {
        return tipus;
    }

    public int getZindex() {

        return zindex;
    }

    /**
     * Writes all twenty fields under the keys the JSON constructor reads. A null string field is
     * left out, since put with a null value removes the key, so reading that output back stops at
     * the missing key. put throws JSONException for a NaN or infinite double; for example a NaN
     * longitude is logged and the result is "{}".
     */
    public String toJSONString() {
        JSONObject o = new JSONObject();
        try {
            o.put("longitude", longitude);
            o.put("latitude", latitude);
            o.put("precio_lloguer", precio_lloguer);
            o.put("superficie", superficie);
            o.put("geolocalizada", geolocalizada);
            o.put("municipioid", municipioid);
            o.put("poligionoid", poligionoid);
            o.put("precio_venta", precio_venta);
            o.put("url", url);
            o.put("id", id);
            o.put("titulo", titulo);
            o.put("color", color);
            o.put("cantidad", cantidad);
            o.put("tipo", tipo);
            o.put("md5", md5);
            o.put("municipionom", municipionom);
            o.put("oferta", oferta);
            o.put("poligononom", poligononom);
            o.put("tipus", tipus);
            o.put("zindex", zindex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
