/*
 * Reads a whole file into one String by pulling 2048-byte chunks from a FileInputStream and
 * turning each byte into a char. readFile wraps set and turns any failure into the marker string
 * "badpath".
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileToString
{
  FileInputStream br;// file buffer
  public String string;// the actual string
  public FileToString(){}
  public FileToString(String file) throws FileNotFoundException, IOException
  {
    set(file);
  }
  public void set(String file) throws FileNotFoundException, IOException
  {
    br=new FileInputStream(file);
    string="";
    byte[] buffer=new byte[2048];//read data in chunks of 2048
    int len=br.read(buffer);
    String t;// temporal var
    do
    {
      t="";
      // Each byte is cast to char on its own, so multi-byte characters come out as several chars;
      // an empty file gives an empty string because the first read returns -1.
      for(int i=0;i<len;i++)
        t+=(char)buffer[i];
      string=string.concat(t);
    }
    while((len=br.read(buffer))!=-1);// reads new chunk
    br.close();
    
  }
  String readFile(String file)
  {
    try
    {
      set(file);
    }
      catch(Exception e)
      {
        return "badpath";
      }
    return string;
  }
  
  
}
