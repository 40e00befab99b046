/*
 * Holds the track grid: data carries the cell values, flag marks two rectangles with 1 and 2, and
 * pos lists start points. read parses, in order, the size n m, n×m data values, two rectangles as
 * x1 y1 x2 y2, and a count followed by that many x y points.
 */
import java.util.Vector;

public class Mapa 
{
	public int n,m;
	public int[][] data;
        public int[][] flag;
        Vector <point> pos;
	public Mapa()
	{
		
	}
	public Mapa(int N,int M)
	{
		init(N,M);
	}
        public void setVal(int[][] t,int val)
        {
            for(int i=0;i<n;i++)
                for(int k=0;k<m;k++)
                    t[i][k]=val;
        }
	public void init(int N,int M)
	{
		data=new int[N][M];
                flag=new int[N][M];
		n=N; m=M;
                setVal(flag,0);
                pos=new Vector();
                
	}
        public void fillRect(int x1,int y1,int x2,int y2,int val)
        {
            System.out.println(""+x1+" "+y1+" "+x2+" "+y2);
            // Both corners are inclusive and rows are indexed by y, so fillRect(0,0,2,1,v) sets
            // the 6 cells flag[0..1][0..2].
            for(int i=y1;i<=y2;i++)
            for(int k=x1;k<=x2;k++)
            flag[i][k]=val;
        }
	public void read(String file)
	{
                System.out.println(file);
                file=new FileToString().readFile(file);
		stringstream s=new stringstream(file);
                // Java evaluates arguments left to right, so the first number read is the row
                // count n and the second the column count m.
                init(s.gimmeInt(),s.gimmeInt());
		for(int i=0;i<n;i++)
		for(int k=0;k<m;k++)
		data[i][k]=s.gimmeInt();
		fillRect(s.gimmeInt(),s.gimmeInt(),s.gimmeInt(),s.gimmeInt(),1);
                fillRect(s.gimmeInt(),s.gimmeInt(),s.gimmeInt(),s.gimmeInt(),2);
                int t=s.gimmeInt();
                System.out.println(t);
                for(int i=0;i<t;i++)
                pos.add(new point(s.gimmeInt(),s.gimmeInt()));
	}
        public void print()
        {
           for(int i=0;i<n;i++)
           {
           for(int k=0;k<m;k++)
               System.out.print(""+data[i][k]+" ");
            System.out.println("");
            }
        }
}
