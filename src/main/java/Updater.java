/*
 * Carries the text exchange between the simulation and the player programs; players and coches are
 * parallel vectors indexed alike, with at least as many cars as players. init sends the grid size
 * and each data row. updateData sends the car count and every car's position and velocity, then
 * asks each unpaused player for a reply, turning the replies into one force per player and
 * recording shooters' indices in disparos.
 */
import java.util.Vector;

public class Updater
{

    Vector players;
    Vector coches;
    Vector disparos;
    Mapa mapa;

    public Updater(Mapa _mapa, Vector _players, Vector _coches)
    {
        players = _players;
        coches = _coches;
        mapa = _mapa;
        disparos = new Vector();
    }

    public void init()
    {
        sendToAll(mapa.n + " " + mapa.m);
        for (int r = 0; r < mapa.n; r++)
        {
            String row = "";
            for (int c = 0; c < mapa.m; c++)
            {
                row += mapa.data[r][c] + " ";
            }
            sendToAll(row);
        }
    }

    public Vector updateData()
    {
        Vector fuerzas = new Vector();
        // disparos holds only the shots of the current call.
        disparos.clear();

        // Send cars
        sendToAll(coches.size() + " ");
        for (int r = 0; r < coches.size(); r++)
        {
            Cochecito cTemp = (Cochecito) coches.elementAt(r);
            sendToAll(cTemp.pos.x + " "
                    + cTemp.pos.y + " "
                    + cTemp.v.x + " "
                    + cTemp.v.y + " ");
        }

        // Read data from players
        for (int r = 0; r < players.size(); r++)
        {
            Cochecito cTemp = (Cochecito) coches.elementAt(r);
            // A paused car's player is not asked this time: it gets a zero force and its pause
            // count drops by one.
            if (cTemp.pausa == 0)
            {
                Player ptemp = (Player) players.elementAt(r);
                ptemp.send(r + " ");
                // Waits about one second per player; a timeout or a dead player yields a zero
                // force.
                String answ = ptemp.read(1000);
                stringstream ss = new stringstream(answ);
                // The first token is taken as the command and the two numbers after it as the
                // force, so a shot reply still carries a force.
                String com = ss.gimmeStr();
                if (answ.equals("timeout") || answ.equals("dead"))
                {
                    fuerzas.add(new point(0, 0));
                }
                else
                {
                    if (com.equals("s"))
                    {
                        disparos.add(Integer.toString(r)); // add to disparos
                        System.out.println("SHOOOOOOOOOT!!!!!!!!!!!!!!");
                    }
                    fuerzas.add(new point(ss.gimmeFloat(), ss.gimmeFloat()));
                }
            }
            else
            {
                fuerzas.add(new point(0, 0));
                cTemp.pausa--;
            }
        }
        return fuerzas;
    }

    public void sendToAll(String s)
    {
        for (int r = 0; r < players.size(); r++)
        {
            Cochecito cTemp = (Cochecito) coches.elementAt(r);
            // Players whose cars have pausa above zero miss these lines.
            if (cTemp.pausa <= 0)
            {
                Player ptemp = (Player) players.elementAt(r);
                ptemp.send(s);
            }
        }
    }
}
