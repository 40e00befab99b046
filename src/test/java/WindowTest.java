/*
 * Drives the setup Window from the test thread, finding buttons, labels and fields by their exact
 * text, clicking them on the event thread, answering file choosers and polling until the window
 * reacts. The tests cover choosing a map, adding and deleting players, the checks made before a
 * start, a full match written to partida.gcpart and handed to the viewer, and the player processes
 * ending when the window closes. The window field holds the window each test opens, and cerrar
 * disposes it afterwards. Relative paths resolve against the working directory the class comment
 * gives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/** The setup window's jobs, run from stubs/ with stubs/bin first on PATH, as the start command does. */
public class WindowTest {

    /**
     * Absolute paths let the label and list text be compared exactly with what the chooser
     * returns.
     */
    static final String MAPA = new File( "../map/pista.txt" ).getAbsolutePath();
    static final String BOT = new File( "dummy/bot" ).getAbsolutePath();

    Window window;

    @After
    public void cerrar() throws Exception {
        // The window is null when a test failed before it opened.
        if( window != null ) SwingUtilities.invokeAndWait( () -> window.dispose() );
    }

    void abrir() throws Exception {
        SwingUtilities.invokeAndWait( () -> { window = new Window(); window.setVisible( true ); } );
    }

    /**
     * Searches depth first through nested containers, so components inside panels are found too.
     */
    static <T> List<T> todos( Container raiz , Class<T> tipo ) {
        List<T> encontrados = new ArrayList<T>();
        for( Component c : raiz.getComponents() ) {
            if( tipo.isInstance( c ) ) encontrados.add( tipo.cast( c ) );
            if( c instanceof Container ) encontrados.addAll( todos( (Container)c , tipo ) );
        }
        return encontrados;
    }

    /** The component of that type showing exactly that text, or null. */
    <T extends Component> T con( Class<T> tipo , String texto ) {
        // Anything that is not a button or a label is read as a text component, so the only types
        // passed in are buttons, labels and text fields.
        for( T c : todos( window , tipo ) ) {
            String t = c instanceof AbstractButton ? ((AbstractButton)c).getText()
                     : c instanceof JLabel ? ((JLabel)c).getText() : ((JTextComponent)c).getText();
            if( texto.equals( t ) ) return c;
        }
        return null;
    }

    /** Presses the button later on the event thread, as a click does, so a modal chooser can open. */
    void pulsar( String texto ) {
        AbstractButton b = con( AbstractButton.class , texto );
        // A click that opens a modal chooser blocks the event thread until the chooser closes, so
        // waiting for it here would stop the test thread before elegir can answer.
        SwingUtilities.invokeLater( () -> b.doClick() );
    }

    static void esperar( BooleanSupplier condicion ) throws Exception {
        // Polls up to 600 times at 100 ms, about a minute, then checks once more so that a timeout
        // fails the test.
        for( int i = 0 ; i < 600 && !condicion.getAsBoolean() ; i++ ) Thread.sleep( 100 );
        assertTrue( condicion.getAsBoolean() );
    }

    static JFileChooser selector() {
        // Returns the first chooser found in any showing dialog.
        for( java.awt.Window w : java.awt.Window.getWindows() )
            if( w instanceof JDialog && w.isShowing() )
                for( JFileChooser selector : todos( w , JFileChooser.class ) ) return selector;
        return null;
    }

    /** Answers the showing file chooser with that file. */
    static void elegir( String ruta ) throws Exception {
        esperar( () -> selector() != null );
        JFileChooser selector = selector();
        // Approving closes the modal dialog, so the blocked click returns with the chosen file.
        SwingUtilities.invokeAndWait( () -> { selector.setSelectedFile( new File( ruta ) ); selector.approveSelection(); } );
    }

    /** Replaces the text of the field that shows antes ("" is the empty "Nombre" field). */
    void escribir( String antes , String texto ) throws Exception {
        // The turns field is found by its starting text "1000" and the laps field by "4".
        SwingUtilities.invokeAndWait( () -> con( JTextField.class , antes ).setText( texto ) );
    }

    void agregar( String nombre , String ruta ) throws Exception {
        escribir( "" , nombre );
        // Waiting for the list to grow, rather than for a fixed time, covers the click and the
        // chooser both finishing.
        int antes = window.defaultlist.size();
        pulsar( "Agregar Jugador" );
        elegir( ruta );
        esperar( () -> window.defaultlist.size() > antes );
    }

    @Test
    public void mainOpensTheWindow() throws Exception {
        Window.main( new String[0] );
        esperar( () -> {
            // Keeping the window found here lets cerrar dispose of it.
            for( Frame f : Frame.getFrames() ) if( f instanceof Window && f.isShowing() ) { window = (Window)f; return true; }
            return false;
        } );
    }

    @Test
    public void mapShowsTheChosenPath() throws Exception {
        abrir();
        pulsar( "Mapa" );
        elegir( MAPA );
        esperar( () -> con( JLabel.class , MAPA ) != null );
    }

    @Test
    public void addPlayer() throws Exception {
        abrir();
        pulsar( "Agregar Jugador" );
        elegir( BOT );
        // Without a name, the chosen file shows a message and adds no entry.
        esperar( () -> con( JLabel.class , "Debes poner un nombre al jugador." ) != null );
        assertEquals( 0 , window.defaultlist.size() );

        agregar( "el bot" , BOT );
        // A space in the name becomes an underscore, so "el bot" is stored as "el_bot" followed by
        // a space and the path.
        assertEquals( "el_bot " + BOT , window.defaultlist.elementAt( 0 ) );
        // Brings the list up to six players.
        for( int r = 2 ; r <= 6 ; r++ ) agregar( "bot" + r , BOT );
        escribir( "" , "septimo" );
        pulsar( "Agregar Jugador" );
        // This empty task runs after the queued click, so by now a chooser would be showing if the
        // seventh player were allowed.
        SwingUtilities.invokeAndWait( () -> {} );
        assertEquals( null , selector() );
        assertEquals( 6 , window.defaultlist.size() );
    }

    @Test
    public void deletePlayer() throws Exception {
        abrir();
        window.defaultlist.addElement( "uno " + BOT );
        window.defaultlist.addElement( "dos " + BOT );
        // Selecting row 0 makes Eliminar remove "uno" and leave "dos".
        SwingUtilities.invokeAndWait( () -> todos( window , JList.class ).get( 0 ).setSelectedIndex( 0 ) );
        pulsar( "Eliminar Jugador" );
        esperar( () -> window.defaultlist.size() == 1 );
        assertEquals( "dos " + BOT , window.defaultlist.elementAt( 0 ) );
    }

    /** Presses Iniciar; a match it starts runs on until Iniciar is enabled again. */
    AbstractButton iniciar() throws Exception {
        AbstractButton iniciar = con( AbstractButton.class , "Iniciar" );
        // No chooser opens from Iniciar, so the click can be waited on, and its checks have run
        // when this returns.
        SwingUtilities.invokeAndWait( () -> iniciar.doClick() );
        return iniciar;
    }

    void conDosBots() {
        // Setting the fields directly skips the choosers.
        window.mapPath = MAPA;
        window.defaultlist.addElement( "uno " + BOT );
        window.defaultlist.addElement( "dos " + BOT );
    }

    static List<String> partida() throws Exception {
        return Files.readAllLines( new File( "partida.gcpart" ).toPath() );
    }

    static long lineas( List<String> partida , String tipo ) {
        return partida.stream().filter( l -> l.startsWith( tipo ) ).count();
    }

    @Test
    public void startNeedsMapAndPlayers() throws Exception {
        abrir();
        // The map is checked before the players, so each message appears in turn as one
        // requirement is met.
        iniciar();
        assertTrue( con( JLabel.class , "Selecciona un mapa." ) != null );
        window.mapPath = MAPA;
        iniciar();
        assertTrue( con( JLabel.class , "Selecciona jugadores" ) != null );
        conDosBots();
        escribir( "1000" , "mil" );
        // A turn count that is not a number leaves Iniciar enabled, shows the message and starts
        // no players.
        assertTrue( iniciar().isEnabled() );
        assertTrue( con( JLabel.class , "Turnos y vueltas deben ser numeros." ) != null );
        assertEquals( null , window.players );
    }

    @Test
    public void startPlaysTheMatchAndHandsItToTheViewer() throws Exception {
        File visor = new File( "2D/visor.log" );
        // The old viewer log is deleted so the check below reads only this run's output.
        visor.delete();
        abrir();
        conDosBots();
        // A map in a folder whose name holds a space reaches the viewer whole.
        File mapa = new File( Files.createTempDirectory( "con espacio" ).toFile() , "pista.txt" );
        mapa.getParentFile().deleteOnExit();
        mapa.deleteOnExit();
        Files.copy( new File( MAPA ).toPath() , mapa.toPath() );
        window.mapPath = mapa.getPath();
        escribir( "1000" , "30" );
        AbstractButton iniciar = iniciar();
        esperar( () -> iniciar.isEnabled() );
        List<String> partida = partida();
        // The match file opens with the player count and then the names in list order.
        assertEquals( List.of( "2" , "uno" , "dos" ) , partida.subList( 0 , 3 ) );
        // 30 turns for 2 cars give 60 "p " lines.
        assertEquals( 60 , lineas( partida , "p " ) );
        assertEquals( "g -1" , partida.get( partida.size() - 1 ) );
        assertFalse( new File( "gcvis.bat" ).exists() );
        // The map path follows the match file as one argument, its space intact.
        assertTrue( Files.readString( visor.toPath() ).startsWith( "partida.gcpart " + mapa + " " ) );

        // With 0 laps every car has them after the first turn, and the last one wins.
        escribir( "4" , "0" );
        iniciar();
        esperar( () -> iniciar.isEnabled() );
        partida = partida();
        // One turn for 2 cars gives 2 "p " lines, and "g 1" names "dos", the second car.
        assertEquals( 2 , lineas( partida , "p " ) );
        assertEquals( "g 1" , partida.get( partida.size() - 1 ) );
        assertTrue( con( JLabel.class , "Simulacion Terminada" ) != null );
    }

    @Test
    public void closingKillsThePlayers() throws Exception {
        abrir();
        conDosBots();
        // A match far longer than the wait below, so only the close can end the bots.
        escribir( "1000" , "100000" );
        escribir( "4" , "1000" );
        AbstractButton iniciar = iniciar();
        // Each Player's p is a live Process right after the start.
        for( Object p : window.players ) assertTrue( ((Player)p).p.isAlive() );
        SwingUtilities.invokeAndWait( () -> window.dispose() );
        // Closing the window must end every player process within 2 seconds.
        for( Object p : window.players ) assertTrue( ((Player)p).p.waitFor( 2 , TimeUnit.SECONDS ) );
        // Setting max_turnos to 0 lets the long match stop, so the wait for Iniciar ends in time.
        window.max_turnos = 0;
        esperar( () -> iniciar.isEnabled() );
    }
}
