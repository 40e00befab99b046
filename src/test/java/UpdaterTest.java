/*
 * Runs three real player processes through Updater.updateData and checks the force vector and shot
 * list it returns. One car is paused, one player never answers and one answers a shot at once. The
 * forces come back in the order of the players, and disparos keeps the index of each player that
 * shot.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

public class UpdaterTest {

    @Test
    public void pausedSilentAndShootingPlayers() throws Exception {
        // A player that answers a shot with force (1, 2) at once.
        File tirador = Files.writeString( Files.createTempFile( "tirador" , ".sh" ) ,
                "#!/bin/sh\necho s 1 2\nexec cat > /dev/null\n" ).toFile();
        tirador.deleteOnExit();
        // The script runs directly as a command, so it needs the execute bit.
        tirador.setExecutable( true );

        Vector players = new Vector();
        players.add( new Player( "pausado" , tirador.getPath() , 1 ) );
        // sleep writes nothing, so this player gets a zero force.
        players.add( new Player( "mudo" , "sleep 5" , 2 ) );
        players.add( new Player( "tirador" , tirador.getPath() , 3 ) );
        Vector<Cochecito> coches = new Vector<Cochecito>();
        for( int r = 0 ; r < 3 ; r++ ) coches.add( new Cochecito( new point( 10 * r , 5 ) , 2.5 ) );
        // A paused car gets a zero force, and each update lowers pausa by one.
        coches.elementAt( 0 ).pausa = 2;

        Updater updater = new Updater( null , players , coches );
        Vector fuerzas = updater.updateData();
        // Killing every player ends the sleep and cat processes so they do not outlive the test.
        for( Object p : players ) ((Player)p).kill();

        assertEquals( 0 , ((point)fuerzas.elementAt( 0 )).length() , 0 );
        assertEquals( 1 , coches.elementAt( 0 ).pausa );
        assertEquals( 0 , ((point)fuerzas.elementAt( 1 )).length() , 0 );
        assertEquals( 1 , ((point)fuerzas.elementAt( 2 )).x , 0 );
        assertEquals( 2 , ((point)fuerzas.elementAt( 2 )).y , 0 );
        // Only the player at index 2 fired.
        assertEquals( "[2]" , updater.disparos.toString() );
    }
}
