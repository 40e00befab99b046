public class Cochecito
{
	public point pos;
	public point v;
	public point w;
	public point save;
	public double r;
	public double mass=1;
	public double I;
	public int laps;
	public boolean mid;
	public boolean shoot;
	int pausa;
	public Cochecito()
	{
		
	}
	public Cochecito(point POS,double R)
	{
		pos=POS;
		r=R;
		v=new point(0,0);
		w=new point(0,0);
		save=new point(pos.x,pos.y);
		// Moment of inertia from mass and radius; with mass 1 and r 2.5, I = 6.25/4 = 1.5625.
		I=mass*r*r/4.0;
		laps=0;
		mid=false;
		shoot=false;
		pausa=0;
	}
	public void debug()
	{
		System.out.print("pos=");
		pos.debug();
		System.out.print(" dir=");
		v.debug();
		System.out.println(" R="+r);
	}
}
