/*
 * Advances circular cars over the grid of a Mapa, where cells holding 5 act as walls and -1 stands
 * for off the map. simulate runs one tick: it applies pending shots, updates lap counts and moves
 * every car; when cars overlap each other or a wall, it bisects the time step to find the contact,
 * resolves it in computeCollision with an elastic bounce or a wall reflection, and continues with
 * the time left. save and load keep a collision-free position per car, and rePosition pushes apart
 * anything still overlapping at the end.
 */
import java.util.Random;
import java.util.Vector;

public class Simulador
{
	Mapa m;                              // Mapa recurrio
	Vector <Cochecito> v;                // array de representaciones de cochecitos
	double aTime;
	/**
	 * Number of halvings per bisection in simulate and computeCollision.
	 */
	int ite=200;                         // iteraciones de la busqueda binaria
        /**
         * maxVel caps a car's speed, maxAng is the widest turn in degrees one force may make from
         * the current heading, and Vel caps each force's magnitude and scales the random push of a
         * shot.
         */
        static double maxVel=10;
        static double maxAng=45;
        static double Vel=3;
	/**
	 * Cars are appended to the caller's vector V, one per player, so the map must list at least
	 * NoPlayers start points.
	 */
	Simulador(Mapa M,Vector <Cochecito> V,int NoPlayers)
	{
		m=M;
		v=V;
		aTime=0;
                createPlayers(NoPlayers);
	}
        
        /**
         * Only marks the car and predicts the hit point; the push itself happens in checkShoots at
         * the start of the next simulate.
         */
        public point shoot(int id)
        {
            v.elementAt(id).shoot=true;
            return getShoot(v.elementAt(id));
        }
        
        /**
         * Returns the first car in vector order whose centre lies strictly within its own radius
         * of p, or null.
         */
        public Cochecito CollisioningP(point p)
        {
            for(int k=0;k<v.size();k++)
            if(p.menos(v.elementAt(k).pos).length()<v.elementAt(k).r)return v.elementAt(k);
            return null;
        }
        /**
         * Marches along the heading in half-unit steps from 1 to 599.5 and stops at the first
         * point inside another car, on a wall cell or off the map; if nothing is met it returns
         * the point 10 units ahead.
         */
        public point getShoot(Cochecito a)
        {
            point p=a.v.normalize();
            for(double i=1;i<600;i+=0.5)
            {
                double t=getValM(a.pos.mas(p.mult(i)));
                Cochecito temp=CollisioningP(a.pos.mas(p.mult(i)));
                if(temp!=null &&temp!=a) return a.pos.mas(p.mult(i));
                if(t==5 || t==-1) return a.pos.mas(p.mult(i));
            }
            return a.pos.mas(p.mult(10));
        }
        /**
         * Each push component is a difference of two uniform draws times Vel, so it lies in (-3,3)
         * before setForce turns and caps it.
         */
        public void makeShoot(Cochecito a)
        {
            point p=getShoot(a);
           
            Random r=new Random();
            Cochecito b=CollisioningP(p);
            if(b!=null)
            setForce(b,new point((r.nextDouble()-r.nextDouble())*Vel,(r.nextDouble()-r.nextDouble())*Vel));
        }
        public void checkShoots()
        {
            for(int i=0;i<v.size();i++)
            if(v.elementAt(i).shoot==true)
            {
                makeShoot(v.elementAt(i));
                v.elementAt(i).shoot=false;
            }
        }
        public void createPlayers(int no)
        {
            for(int i=0;i<no;i++)
            v.add(new Cochecito(m.pos.elementAt(i).epsilon(),2.5));
        }
        /**
         * Multiplies every velocity by f; for example f=0.9 turns (10,0) into (9,0).
         */
        public void setFriction(double f)
        {
            for(int i=0;i<v.size();i++)
            v.elementAt(i).v=v.elementAt(i).v.mult(f);
        }
        public int sign(double f)
        {
            if(f>0)return 1;
            if(f<0)return -1;
            return 0;
        }
        /**
         * Cross product of b-a and c-a; it is positive when c lies counterclockwise of b as seen
         * from a, which limit uses to pick the turn side.
         */
        public double cruz(point a,point b,point c)
        {
            return((b.x-a.x)*(c.y-a.y)-(c.x-a.x)*(b.y-a.y));
        }
          /**
           * Caps the force at Vel and, when it points more than maxAng from the heading a (dot
           * below cos 45° ≈ 0.707), replaces its direction with the heading rotated 45° toward the
           * force's side. Example: a=(1,0), f=(0,5) gives dot 0 and cross 5 > 0, so the result is
           * (0.707,0.707)×3 ≈ (2.12,2.12).
           */
          public point limit(point a,point f)
        {
            double fpow=Math.min(Vel,f.length());
            point t1=f.normalize();
            point t2=a.normalize();
            double angle=(maxAng*Math.PI/180);
            if(t2.dot(t1)<Math.cos(angle))
            if(sign(cruz(new point(0,0),a,f))>0)
                t1=new point(Math.cos(angle)*t2.x-Math.sin(angle)*t2.y,Math.sin(angle)*t2.x+Math.cos(angle)*t2.y);
            else
                t1=new point(Math.cos(angle)*t2.x+Math.sin(angle)*t2.y,-Math.sin(angle)*t2.x+Math.cos(angle)*t2.y);
              return t1.normalize().mult(fpow);
        }
          /**
           * A null force or one shorter than 1e-5 leaves the velocity unchanged; otherwise the
           * limited force is added and the sum rescaled to at most maxVel, so v=(9,0) plus (3,0)
           * becomes (12,0) and then (10,0).
           */
          public void setForce(Cochecito a,point f)
          {
              
              if(f!=null)
                if(f.length()>1e-5)
                {
                    a.v=a.v.mas(limit(a.v,f));
                    double fpow=Math.min(maxVel,a.v.length());
                    a.v=a.v.normalize().mult(fpow);
                }
          }
        /**
         * Applies the i-th force to the i-th car, so f must have no more entries than there are
         * cars.
         */
        public void setVector(Vector f)
        {
            for(int i=0;i<f.size();i++)
            setForce(v.elementAt(i),(point)f.elementAt(i));
        }
        /**
         * Shots and laps are handled before moving, so both see the positions left by the previous
         * tick. step returns the overlap count of the full move; zero means the move is kept and
         * saved.
         */
        public void simulate(double speed)
        {
            checkShoots();
            checkLaps();
            int temp=step(speed);
            if(temp==0)
            {
                save();
                return;
            }
            double ini=0,fin=speed,t=0;
            // Allows two rounds per overlap counted after the first move, e.g. 3 overlaps allow 6
            // rounds; each round ends in the loop header by advancing speed-ini and recounting.
            int rondas=temp*2;
            for(int ii=0;ii<rondas ;temp=step(speed-ini),ii++)
            {
                    // A single overlap is left to the computeCollision after the loop; the
                    // bisection below only runs while several overlaps happen at once.
                    if(temp<=1)break;
                    fin=speed; 
                    // Undoes the trial move, because step shifts positions relative to where they
                    // currently are.
                    step(-(fin-ini));
                    // Each trial step(t) is undone by step(-t) so every trial starts from the same
                    // positions; a collision-free trial is saved and raises ini, more than one
                    // overlap lowers fin, and exactly one stops the search with the cars left at
                    // that trial.
                    for(int i=0;i<ite;i++)
                    {
                            t=(ini+fin)/2.0;
                            temp=step(t);
                            if(temp==1)break;
                            if(temp==0)
                            {
                                save();
                                ini=t;
                            }
                            else fin=t;
                            step(-t);
                    }
                    computeCollision(t-ini);
                    ini=t;
            }
            // Resolves the contact in whatever time is left; overlaps still present afterwards are
            // pushed apart by rePosition.
            computeCollision(speed-ini);
            if(testCollision()>0)
            {
                rePosition();
                System.out.println("WTF!!");
            }
        }
        /**
         * Moves the car centre to the rim point opposite the averaged wall direction from
         * getCollisionM, then steps it 0.01 at a time back toward the wall while flag reads 5
         * there.
         */
        public void reM(Cochecito a)
        {
            point p=getCollisionM(a);
            point t=a.pos.mas(p.mult(-a.r));
            while(getValMF(t)==5)
            t=t.mas(p.mult(0.01));
            a.pos=t;
        }
        /**
         * Flag value of the cell containing p; the int cast truncates toward zero, so coordinates
         * in (-1,0) still map to row or column 0, and anything else outside the grid returns -1.
         */
        public int getValMF(point p)
        {
            int tempx=(int)p.x,tempy=(int)p.y;
            if(tempx>=0 && tempx<m.m && tempy>=0 && tempy<m.n) return m.flag[tempy][tempx];
            return -1;
        }
        /**
         * Same lookup on data, where 5 marks walls; getShoot stops on 5 or on the off-grid -1.
         */
        public int getValM(point p)
        {
            int tempx=(int)p.x,tempy=(int)p.y;
            if(tempx>=0 && tempx<m.m && tempy>=0 && tempy<m.n) return m.data[tempy][tempx];
            return -1;
        }

        /**
         * Pushes b away from a along the line between their centres in 0.01 steps until they stop
         * overlapping; returns false when b had to move.
         */
        public boolean reC(Cochecito a,Cochecito b)
        {
            boolean ok=true;
             point p=b.pos.menos(a.pos).normalize();
            while(isCollisioning(a,b))
            {
               
                b.pos=b.pos.mas(p.mult(0.01));
                ok=false;
            }
            return ok;
        }
        /**
         * A car moved by a may now overlap others, so the pushing cascades from it in turn.
         */
        public void recursive(Cochecito a)
        {
            for(int i=0;i<v.size();i++)
            if(a!=v.elementAt(i)&& reC(a,v.elementAt(i))==false)
            {
                System.out.println(""+i);
                recursive(v.elementAt(i));
            }
        }
        /**
         * Runs only for cars touching a wall: each is moved off the wall, then any cars it now
         * overlaps are pushed away.
         */
        public void rePosition()
        {
            for(int i=0;i<v.size();i++)
            if(isCollisioningM(v.elementAt(i)))
            {    
                System.out.println("uh");
                reM(v.elementAt(i));
                System.out.println(""+i);
                recursive(v.elementAt(i));
            }
        }
        /**
         * Copies the coordinates into a fresh point because move changes pos in place and would
         * otherwise alter the saved copy.
         */
        public void save()
        {
            for(int i=0;i<v.size();i++)
            v.elementAt(i).save=new point(v.elementAt(i).pos.x,v.elementAt(i).pos.y);
        }
        /**
         * Afterwards pos and save are one object, so moves change the saved point too until save()
         * runs again.
         */
        public void load(Cochecito a)
        {
            a.pos=a.save;
        }
        /**
         * Flag of the cell under the car's centre: 1 or 2 inside the map rectangles, 0 elsewhere,
         * -1 off the grid.
         */
        public int flagCollision(Cochecito a)
        {
            int tempx=(int)a.pos.x,tempy=(int)a.pos.y;
            if(tempx>=0 && tempx<m.m && tempy>=0 && tempy<m.n) return m.flag[tempy][tempx];
            return -1;
        }
        /**
         * A lap counts only when a car reaches a flag-1 cell after visiting a flag-2 cell; mid is
         * then cleared, so staying on flag 1 adds nothing until flag 2 is visited again.
         */
        public void checkLaps()
        {
            for(int i=0;i<v.size();i++)
            {
                int temp=flagCollision(v.elementAt(i));
                if(temp==2)v.elementAt(i).mid=true;
                else if(temp==1 && v.elementAt(i).mid){v.elementAt(i).laps++;v.elementAt(i).mid=false;}
            }
        }
	/**
	 * Moves every car by velocity times time, a negative time rewinding, and returns the overlap
	 * count at the new positions.
	 */
	public int step(double time)
	{
    		for(int i=0;i<v.size();i++) move(v.elementAt(i),time);
    		return testCollision();
	}
	public void move(Cochecito c,double time)
	{
            c.pos.x+=c.v.x*time;
            c.pos.y+=c.v.y*time;
	}
	/**
	 * Counts each overlapping pair once plus each car touching a wall, so a car hitting both
	 * another car and a wall adds 2.
	 */
	public int testCollision()
	{
		int cont=0;
    		for(int i=0;i<v.size()-1;i++)
    		for(int k=i+1;k<v.size();k++)
    		if(isCollisioning(v.elementAt(i),v.elementAt(k)))cont++;
		for(int i=0;i<v.size();i++)
    		if(isCollisioningM(v.elementAt(i)))cont++;
		return cont;
	}
	/**
	 * Overlap means centre distance strictly below the radius sum; two cars of radius 2.5 exactly
	 * 5 apart do not collide.
	 */
	public boolean isCollisioning(Cochecito a,Cochecito b)
	{
    		if(a.pos.menos(b.pos).length()<a.r+b.r)return true;
    		return false;
	}
	/**
	 * Samples 32 rim points 11.25° apart, truncated to cells; samples off the grid are ignored, so
	 * the map edge alone never counts here.
	 */
	public boolean isCollisioningM(Cochecito a)
        {
            for(double i=0;i<32;i++)
            {
                int tempy=(int)(a.pos.y+a.r*Math.sin(i/32.0*2.0*Math.PI));
                int tempx=(int)(a.pos.x+a.r*Math.cos(i/32.0*2.0*Math.PI));
                if(tempy>=0 && tempy<m.n && tempx>=0 && tempx<m.m && m.data[tempy][tempx]==5) return true; 
            }
            return false;
        }
        /**
         * Finds the first and last rim samples on a wall and returns the unit vector at their
         * average angle. When they span more than half the circle, t1 is shifted by 32 so the
         * average takes the short arc through angle 0: hits at 1 and 31 give t1=33, fin=32,
         * direction (1,0). With no wall hit both stay 0 and (1,0) is returned.
         */
        public point getCollisionM(Cochecito a)
        {
            double t1=0,t2=0;
             for(double i=0;i<32;i++)
            {
                int tempy=(int)(a.pos.y+a.r*Math.sin(i/32.0*2.0*Math.PI));
                int tempx=(int)(a.pos.x+a.r*Math.cos(i/32.0*2.0*Math.PI));
                if(tempy>=0 && tempy<m.n && tempx>=0 && tempx<m.m && m.data[tempy][tempx]==5) {t1=i;break;}
            }
            for(double i=31;i>=0;i--)
            {
                int tempy=(int)(a.pos.y+a.r*Math.sin(i/32.0*2.0*Math.PI));
                int tempx=(int)(a.pos.x+a.r*Math.cos(i/32.0*2.0*Math.PI));
                if(tempy>=0 && tempy<m.n && tempx>=0 && tempx<m.m && m.data[tempy][tempx]==5) {t2=i;break;}
            }
            if(t2-t1>16)t1+=32;
            double fin=(t1+t2)/2;
            return new point(Math.cos(fin/32.0*2.0*Math.PI),Math.sin(fin/32.0*2.0*Math.PI));
        }
	/**
	 * Resolves one contact: the first overlapping pair in vector order or, only when there is
	 * none, every car touching a wall together with its wall direction, read before rewinding.
	 */
	public void computeCollision(double least)
        {
            Cochecito a=null,b=null;
            boolean ok=false;
            Vector<Cochecito> ma=new Vector();
            Vector<point> mp=new Vector();
            for(int i=0;i<v.size()-1;i++)
            {
                for(int k=i+1;k<v.size();k++)
                if(isCollisioning(v.elementAt(i),v.elementAt(k)))
                {
                    a=v.elementAt(i);
                    b=v.elementAt(k);
                    ok=true;
                    break;
                }
                if(ok)break;
            }
            if(!ok)
            {
                for(int i=0;i<v.size();i++)
                    if(isCollisioningM(v.elementAt(i)))
                    {
                        ma.add(v.elementAt(i));
                        mp.add(getCollisionM(v.elementAt(i)));
                    }
            }
            double ini=0,fin=least,t=0;
            
	    // Rewinds by least and bisects within it; exactly one overlap lowers fin, anything else
	    // saves positions and raises ini, and step(t) then moves to the last midpoint.
	    step(-least);
	    for(int i=0;i<ite;i++)
	    {
		t=(ini+fin)/2.0;
   		if(step(t)==1)fin=t;
   		else {save(); ini=t;}
   		step(-t);
	    }
                
            step(t);
            if(ok)
            {
                // N points from b to a and T is perpendicular; tangential velocity parts stay
                // while normal parts follow the one-dimensional elastic formula, so equal masses
                // swap them, e.g. san=2, sbn=-1 gives fan=-1, fbn=2.
                point N=a.pos.menos(b.pos).normalize();
                point T=new point(N.y,-N.x).normalize();
                double san=N.dot(a.v);
                double sat=T.dot(a.v);
                double sbn=N.dot(b.v);
                double sbt=T.dot(b.v);
                double fat=sat;
                double fbt=sbt;
                double fan=((san*(a.mass-b.mass)+2*b.mass*sbn)/(a.mass+b.mass));
                
                double fbn=((sbn*(b.mass-a.mass)+2*a.mass*san)/(a.mass+b.mass));
                point va=N.mult(fan).mas(T.mult(fat));
                point vb=N.mult(fbn).mas(T.mult(fbt));
                // Spin changes come from the momentum change dP of a and the ratio r/I of each
                // car.
                point dP=va.menos(a.v).mult(a.mass);
                point wa=a.w.menos(N.mult(a.r/a.I).cross(dP));
                point wb=b.w.menos(N.mult(b.r/b.I).cross(dP));
                // Both outgoing velocities are scaled up by 0.01%.
                a.v=va.mult(1.0001);
                b.v=vb.mult(1.0001);
                a.w=wa;
                b.w=wb;
             }
            else
            {
                for(int i=0;i<ma.size();i++)
                {
                    
                    a=ma.elementAt(i);
                    point p=mp.elementAt(i);
                    // Reflects the velocity across the wall direction p as v-2(p·v)p; if one tick
                    // of that reflected velocity would end on a wall cell, the perpendicular
                    // (p.y,-p.x) is used instead, and the car then returns to its saved
                    // collision-free position.
                    point pp=a.pos.mas(a.v.menos(p.mult(2.0*p.dot(a.v))));
                    if(pp.y>=0 && pp.y<m.n && pp.x>=0 && pp.x<m.m && m.data[(int)pp.y][(int)pp.x]==5)p=new point(p.y,-p.x);
                    a.v=a.v.menos(p.mult(2.0*p.dot(a.v)));
                    load(a);
                }
            }
         }
}
