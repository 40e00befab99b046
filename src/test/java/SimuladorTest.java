/*
 * Builds a Simulador over an open map that has two flagged strips and a wall, and checks lap
 * counting, force and speed limits, head-on and wall collisions, and shots. Cars go into the
 * coches vector that is handed to the Simulador, and the tests add, clear and remove cars in that
 * same vector between calls and expect the next call to act on its current contents.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class SimuladorTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty vector.
     */
    Vector<Cochecito> coches = new Vector<Cochecito>();

    /** An open 40x60 map whose columns from 40 on are wall. */
    Simulador simulador() {
        Mapa mapa = new Mapa( 40 , 60 );
        for( int y = 0 ; y < 40 ; y++ )
            for( int x = 40 ; x < 60 ; x++ ) mapa.data[y][x] = 5;
        // Area 1 takes x 0 to 4 and area 2 takes x 20 to 24, along every row, so cars placed at x
        // 2 and x 22 land in them.
        mapa.fillRect( 0 , 0 , 4 , 39 , 1 );
        mapa.fillRect( 20 , 0 , 24 , 39 , 2 );
        return new Simulador( mapa , coches , 0 );
    }

    Cochecito coche( double x , double y , double vx ) {
        Cochecito c = new Cochecito( new point( x , y ) , 2.5 );
        c.v = new point( vx , 0 );
        coches.add( c );
        return c;
    }

    @Test
    public void aLapIsArea2ThenArea1() {
        Simulador sim = simulador();
        Cochecito c = coche( 2 , 20 , 0 );
        sim.checkLaps();
        assertEquals( 0 , c.laps );
        c.pos = new point( 22 , 20 );
        // Visiting area 2 and then area 1 makes one lap, while starting in area 1 makes none.
        sim.checkLaps();
        c.pos = new point( 2 , 20 );
        sim.checkLaps();
        assertEquals( 1 , c.laps );
        // Checking again without leaving area 1 adds nothing, since area 2 must come first.
        sim.checkLaps();
        assertEquals( 1 , c.laps );
    }

    @Test
    public void forcesAndSpeedAreCapped() {
        Simulador sim = simulador();
        // Going from a heading along x to a request of length 10 along y, the result has length
        // Vel and turns only 45 degrees, toward the side of the request.
        point f = sim.limit( new point( 1 , 0 ) , new point( 0 , 10 ) );
        assertEquals( Simulador.Vel , f.length() , 1e-9 );
        assertEquals( Math.PI / 4 , Math.atan2( f.y , f.x ) , 1e-9 );
        f = sim.limit( new point( 1 , 0 ) , new point( 0 , -10 ) );
        assertEquals( -Math.PI / 4 , Math.atan2( f.y , f.x ) , 1e-9 );

        // A car already moving at 9 and pushed by 3 more along x ends at maxVel.
        Cochecito c = coche( 10 , 10 , 9 );
        sim.setForce( c , new point( 3 , 0 ) );
        assertEquals( Simulador.maxVel , c.v.length() , 1e-9 );
    }

    @Test
    public void carsSwapSpeedsHeadOnAndBounceOffWalls() {
        Simulador sim = simulador();
        // Cars of radius 2.5 at x 10 and 20, each closing at 5, touch after 0.5, within the 0.7
        // step, and come out with their speeds swapped.
        Cochecito a = coche( 10 , 10 , 5 );
        Cochecito b = coche( 20 , 10 , -5 );
        sim.simulate( 0.7 );
        assertEquals( -5 , a.v.x , 0.01 );
        assertEquals( 5 , b.v.x , 0.01 );

        coches.clear();
        // The front of this car is at 37.5 and reaches the wall at x 40 after about 0.31 of the
        // step.
        Cochecito c = coche( 35 , 30 , 8 );
        sim.simulate( 0.7 );
        // Back at its last position clear of the wall, touching it.
        assertEquals( 40 - c.r , c.pos.x , 0.01 );
        sim.simulate( 0.7 );
        assertTrue( c.v.x < 0 );
        assertTrue( c.pos.x + c.r < 40 );
    }

    @Test
    public void aShotStopsAtTheFirstCarOrWall() {
        Simulador sim = simulador();
        coche( 10 , 20 , 1 );
        // A shot along x from the car at 10 hits the car at 25 before the one at 32.
        Cochecito blanco = coche( 25 , 20 , 0 );
        coche( 32 , 20 , 0 );
        assertSame( blanco , sim.CollisioningP( sim.shoot( 0 ) ) );

        coches.remove( blanco );
        // With the target gone, index 1 is the car at 32, so the shot meets no car and stops at
        // the wall, whose cell value is 5.
        coches.remove( 1 );
        point p = sim.shoot( 0 );
        assertEquals( 40 , p.x , 0.5 );
        assertEquals( 5 , sim.getValM( p ) );
    }
}
