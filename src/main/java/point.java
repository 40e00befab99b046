/*
 * Holds a 2D vector with an optional z component, used for positions, velocities and shot targets.
 * Every operation returns a new point; most use only x and y and set z to 0, while cross uses all
 * three components.
 */
import java.util.Random;

public class point {
    
    double x;
    double y;
    double z;
    point(){
    
    }
    point( double X , double Y )
    {
    	 x = X;
    	 y = Y;
    	 z = 0.0;
    }
    point( double X , double Y , double Z )
    {
    	 x = X;
    	 y = Y;
    	 z = Z;
    }
    
    
    public point mas( point a )
    {
	   // mas, menos, mult and entre all return 2D results, so any z on the inputs is dropped.
	   return new point( x + a.x , y + a.y );
    }
    public point menos( point a )
    {
	   return new point( x - a.x , y - a.y );
    }
    public point mult( double d )
    {
	   return new point( x*d,y*d );
    } 
    public point entre( double d )
    {
	   return new point( x/d,y/d );
    }
    public double length2()
    {
	   return (x*x + y*y);
    }
    public double length()
    {
	   return Math.sqrt( length2() );
    }
    public point normalize()
    {
         // A zero-length vector divides by zero here, giving NaN components.
         return entre( length() );
    }
    public double dot( point a )
    {
         return x*a.x + y*a.y;
    }
    public point cross( point a )
    {
         // For two 2D points only z can be non-zero, e.g. (1,0) cross (0,1) gives (0,0,1).
         return new point( y*a.z - z*a.y , z*a.x - x*a.z , x*a.y - y*a.x );
    }
    public point epsilon( )
    {
         Random r = new Random();
         // Each coordinate moves by 0.01 times the difference of two uniform draws, so by less
         // than 0.01 either way.
         return new point( x + 0.01*(r.nextDouble() - r.nextDouble()) , y + 0.01*(r.nextDouble() - r.nextDouble()) );
    }
    public void debug(){ System.out.print ( "("+x+","+y+")"); }
    public void debug2(){ System.out.print( "("+x+","+y+","+z+")" ); }
}
