/*
 * Wraps one external program started from a command path and exchanges newline-terminated text
 * over its standard streams. send writes and flushes one line, read waits up to a time limit for a
 * reply line, and kill closes both streams and ends the process. After a read times out or fails,
 * the player stays dead and later reads return "dead" without touching the stream.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class Player
{
	Process p;
	BufferedReader input;
	BufferedWriter output;
	String name,path;
	boolean dead;
	int tid;
	Vector body;
	public Player(String NAME,String PATH,int ID)
	{
		p=null;
		input=null;
		output=null;
		name=NAME;
		path=PATH;
		tid=ID;
		body=new Vector();
		dead=false;
		try
		{
			p=Runtime.getRuntime().exec(path);
			InputStream i=p.getInputStream();
			input=new BufferedReader(new InputStreamReader(i));
			output=new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}

	}
	public void send(String data)
	{

		try
		{
			output.write(data+"\n");
			output.flush();
		}
		catch(Exception e)
		{
			e.getMessage();
		}
	}
	public String read(int time)
	{
		if(dead==true)return "dead";
		try
		{
			// Polls readiness once per millisecond, so time is roughly a limit in milliseconds;
			// read(1000) waits about one second.
			while( !input.ready() && time>0)
			{
				time--;
				Thread.sleep(1);
			}
			if(time==0 && !input.ready())
			{
				dead=true;
				return "timeout";
			}

			String data=input.readLine();
			return data;
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			dead=true;
			return "dead";
		}
	}
	public void kill()
	{
		try
		{
			input.close();
			output.close();
			p.destroy();
		}
		catch(Exception e)
		{

		}
	}
}
