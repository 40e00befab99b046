/**
 * Reads space-separated tokens from a string, with a space appended so the last token also ends in
 * one. pos is the last space consumed, starting at -1; each gimme call reads from pos+1 to the
 * next space and moves pos there, while gimmeStrtoEnd returns the rest without moving. For "ana
 * C:\my bot.exe", gimmeStr gives "ana", then gimmeStrtoEnd gives "C:\my bot.exe".
 */
public class stringstream {
    String s;
    int pos = -1;
    public stringstream( String S )
    {
           s = S + " ";
    }
    public boolean Empty()
    {
            if( pos+1>=s.length() ) return true;
            return false;
    }
    public int gimmeInt()
    {
       return Integer.parseInt( s.substring( pos+1 , pos=s.indexOf(" ",pos+1)));
    }
    public float gimmeFloat()
    {
       return Float.parseFloat( s.substring( pos+1 , pos=s.indexOf(" ",pos+1)));
    }
    public double gimmeDouble( )
    {
       return Double.parseDouble( s.substring( pos+1 , pos=s.indexOf(" ",pos+1)));
    }
    public String gimmeStr()
    {
	   return  s.substring( pos+1 , pos=s.indexOf(" ",pos+1));
    }
    public String gimmeStrtoEnd()
    {
	   return  s.substring( pos+1 , s.length()-1);
    }
    public void Next()
    {
	   pos = s.indexOf(" ",pos+1);
    }
    public void Back()
    {
            pos--;
            while( pos>=0 && s.charAt( pos )!= ' ' ) pos--;
    }
}
