/*
 * Converts between a text list of coordinate pairs and a single-ring PostGIS Polygon. getAsObject
 * parses "a,b;c,d" into points in the given order, and getAsString writes the polygon's points
 * back in the same format.
 */
package br.com.bribevia.convesion;

import br.com.bribevia.debug.DebugMessage;

import org.postgis.LinearRing;
import org.postgis.Point;
import org.postgis.Polygon;

/**
 * Converte um texto no formato "lat,lon;lat,lon;..." em um Polygon do PostGIS.
 */
public class ConvertPolygonPostgis implements IConvert{
    public ConvertPolygonPostgis (){
    }

    public Object getAsObject(String value, String type) {
        DebugMessage.message("Valor poligono: "+value);
                
        if((value!=null) && (value.trim().length()>0)){
            //vai colocar todos os pontos do poligono
            String[] pointsStr = value.split(";");
            Point[] points = new Point[pointsStr.length];            
            for(int i = 0; i< pointsStr.length;i++){
                 String vl = pointsStr[i];
                 String[] vlCoord = vl.split(",");
                 double lat = 0D, lon = 0D;                 
                 // A pair with fewer than two comma-separated parts becomes the point (0,0)
                 // instead of failing, so for "1,2;5" the second point is (0,0).
                 if(vlCoord.length > 1){
                     lat = Double.parseDouble(vlCoord[0]);
                     lon = Double.parseDouble(vlCoord[1]);
                 }

                 Point point = new Point(lat, lon);                 
                 points[i] = point;
            }
            

            LinearRing lr = new LinearRing(points);
                LinearRing[] lrs = {lr};
                    return new Polygon(lrs);
        }else return null;
    }

    public String getAsString(Object object, String type) {
        
        StringBuffer values   = new StringBuffer();
        Polygon polygon       = (Polygon)object;
        int size              = polygon.numPoints();

        // Points are joined with ';' and coordinates with ','. A polygon read from "1,2;3,4"
        // therefore prints as "1.0,2.0;3.0,4.0".
        for(int i = 0; i < size; i ++ ){
            Point point = polygon.getPoint(i);
            if(i > 0)
                values.append(";");
            values.append(point.getX()).append(",").append(point.getY());
        }
        
        return values.toString();
    }
}
