/*
 * Writes a small map file, reads it with Mapa.read into a default-built map and into one built
 * larger, and checks the size, cells, area flags and start points that result.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class MapaTest {

    @Test
    public void readGivesCellsAreasAndStarts() throws Exception {
        // 3 rows, 4 columns; area 1 from (0,0) to (1,1), area 2 from (2,1) to (3,2); two starts.
        Path file = Files.writeString( Files.createTempFile( "mapa" , ".txt" ) ,
                "3 4 5 5 5 5 5 0 0 5 5 5 5 5 0 0 1 1 2 1 3 2 2 1 1 2 1" );
        Mapa mapa = new Mapa();
        mapa.read( file.toString() );
        // A map built larger reads a smaller file too.
        Mapa grande = new Mapa( 5 , 6 );
        grande.read( file.toString() );
        // The file is deleted once both reads are done, so every assertion below runs on what was
        // already read.
        Files.delete( file );
        assertEquals( 3 , grande.n );

        // The twelve values after "3 4" fill the grid row by row, so row 1 is 5 0 0 5 and
        // data[1][2] is 0.
        assertEquals( 3 , mapa.n );
        assertEquals( 4 , mapa.m );
        assertEquals( 5 , mapa.data[0][0] );
        assertEquals( 0 , mapa.data[1][2] );
        assertEquals( 5 , mapa.data[2][3] );
        // Area corners are read as x then y while flag is indexed [row][column]: flag[1][2] is
        // column 2 of row 1, inside area 2.
        assertEquals( 1 , mapa.flag[1][1] );
        assertEquals( 0 , mapa.flag[0][2] );
        assertEquals( 2 , mapa.flag[1][2] );
        assertEquals( 2 , mapa.flag[2][3] );
        assertEquals( 0 , mapa.flag[2][0] );
        // The 2 after the area corners counts the starts, and the second start, read as "2 1",
        // gives x 2 and y 1.
        assertEquals( 2 , mapa.pos.size() );
        assertEquals( 2.0 , mapa.pos.elementAt( 1 ).x , 0 );
        assertEquals( 1.0 , mapa.pos.elementAt( 1 ).y , 0 );
    }
}
