/*
 * Drives a car race from a Swing form: the user picks a map file, adds up to six players (a name
 * plus a chosen file path each) and sets a turn limit and a lap target. Starting parses these
 * fields, builds the players, map, simulator and updater, then runs the game loop on its own
 * thread. Each turn takes fresh data from the updater, resolves shots, steps the simulator and
 * appends shot and position lines to a text log. The loop ends at the turn limit or once any car
 * reaches the lap target. The log is then saved, players are killed and an external viewer replays
 * it. Fields set in startGame are read by run, and vueltas stays -1 until a game has been
 * configured.
 */
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class Window extends JFrame implements Runnable{

    /**
     * Player objects in list order; the player at index r was built with id r+1.
     */
    Vector                  players;              //Jugadores
    /**
     * Starts empty in startGame and is handed to Simulador and Updater; run indexes it by player
     * index up to players_size, so it must hold that many cars by the first turn.
     */
    Vector<Cochecito>       coches;               //Vector de autos
    String                  mapPath;              //Ruta del Mapa
    DefaultListModel        defaultlist;          //Lista
    Updater                 updater;              //Actualizador de Estados
    /**
     * Log text: player count, one name per line, then per turn "s" shot lines and one "p" line per
     * car, and a final "g" line with the winner index.
     */
    String                  partida;              //Cadena que va en la partida
    Simulador               simulador;
    Mapa                    mapa;                 //El mapa        
    /**
     * Taken from the list size when the game starts; run uses it, not coches.size(), as the loop
     * bound for cars.
     */
    int                     players_size;
    int                     max_turnos;
    /**
     * Lap target, -1 until startGame has parsed it.
     */
    int                     vueltas;
    
    public Window() {
         initComponents();
         defaultlist = new DefaultListModel();
         playerList.setModel( defaultlist );
         // The -1 marks that no game has started, so the close handlers skip killing players that
         // do not exist.
         vueltas = -1;
    }
    /*---------------------------------------------------------*/
    public void run()
    {
        // Reset so a second game does not append to the previous log.
        partida          =  "";
        //-----------Partida Writing--------------
        partida += players_size + "\n";
        // Header for two players "ana" and "bob" is "2\nana\nbob\n".
        for( int r = 0 ; r < players_size ; r++ ) partida += ((Player)players.elementAt(r)).name + "\n";
        //----Game Starts---
        boolean finish = false;
        // finish is only tested at the top of the next turn, so the turn in which a car reaches
        // the lap target is still fully logged.
        for( int r = 0 ; r < max_turnos && !finish ; r++ )
        {
             //----Asking Players---
            System.out.println( "UPDATE");
            // The updater also fills disparos during this call, which the shot loop below reads.
            Vector temp = updater.updateData();
             //----Adds them to simulator----
            System.out.println( "VEC");
            simulador.setVector( temp ); 
            // Friction is set again every turn, always 0.9.
            simulador.setFriction( 0.9 );
             //---
            System.out.println( "SIM ini");
            System.out.println( "SIM END");
             //---
            for( int c = 0 ; c < updater.disparos.size() ; c++ )
            {
               // Each entry is a car index held as a decimal string; the same index selects the
               // shooter in coches.
               int idt = Integer.parseInt( (String)updater.disparos.elementAt( c )  );
               point pt = simulador.shoot( idt  );
               // Shot line "s shooterX shooterY targetX targetY", using positions from before this
               // turn's simulation step.
               partida += "s " + coches.elementAt( idt ).pos.x + " " + coches.elementAt( idt ).pos.y + " " + pt.x + " " + pt.y + "\n";
               Cochecito tCoche = simulador.CollisioningP( pt );
               // Pauses add up, so a shooter gains 5 per shot and a hit car gains 20 per hit, even
               // over several turns.
               coches.elementAt( idt ).pausa+=5;
               if( tCoche != null ) tCoche.pausa+=20;
                
            }
            // Runs after the shots, so shots use start-of-turn positions and the "p" lines below
            // show the moved cars.
            simulador.simulate( 0.7 );

            for( int c = 0 ; c < players_size ; c++ )
            {
                Cochecito cTemp = coches.elementAt( c );
                // Heading in radians from the velocity, in the range -π to π; v = (0, 1) gives
                // about 1.5708, and a stopped car gives 0.
                double angle = Math.atan2( cTemp.v.y , cTemp.v.x );
                partida += "p " + cTemp.pos.x + " " + cTemp.pos.y + " " + angle + " " + cTemp.laps + "\n";
            }
            System.out.println( "ITER :" + r );
            //--------Checking winner---------
            for( int c = 0 ; c < players_size ; c++ )
            {
                Cochecito cTemp = coches.elementAt(c);
                // Uses >= so a car that passes the target in one step still counts.
                if( cTemp.laps >= vueltas )
                {
                    finish = true;
                }            
            }
            //--------Updating Progress Bar
            gameBar.setValue( (int)( ( (float)r/(float)max_turnos) * 100.0 ) );
        }
        //===================================================
        int winner = -1;
        // The last index that met the target wins, so on a tie the highest index is reported;
        // winner stays -1 when the turn limit ended the game.
        for( int c = 0 ; c < players_size ; c++ )
        {
            Cochecito cTemp = coches.elementAt(c);
            if( cTemp.laps >= vueltas )
            {
                winner = c;
             }            
        }
        // With no winner, the label keeps the "Generando Partida" text.
        if( winner!= -1 )
        {
            errorLabel.setText( "Simulacion Terminada" );
        }
        // Written even when winner is -1, so the log always ends with a "g" line.
        partida += "g " + winner + "\n";
        // The boolean result is ignored; the viewer is launched even if the file could not be
        // written.
        write( "partida.gcpart" , partida );
        //Killing Process
        for( int r = 0 ; r < players.size() ; r++ ) ((Player)players.elementAt( r )).kill();
        try{
           // Both paths are relative to the working directory and use Windows separators; the map
           // path is quoted, as it may hold spaces.
           String command = "2D\\OMIKART2D.exe partida.gcpart \"" + mapPath + "\"";
           write( "gcvis.bat" , command );
           // waitFor blocks this game thread until the viewer exits, so the batch file is deleted
           // and the start button re-enabled only after that.
           Runtime.getRuntime().exec( "gcvis.bat" ).waitFor();
           new File( "gcvis.bat" ).delete();
        } catch( Exception e ) { System.out.println( "ERROR " + e.getMessage() ); }
        // Allows a new game; startGame replaces every game object, so nothing from this run is
        // reused.
        startButton.setEnabled( true );
    }
    
    /**
     * Runs on the event thread from the start button; every check returns early with a message,
     * leaving the button enabled.
     */
    public void startGame()
    {
        //Comprobando cosas
        if( mapPath == null || mapPath.equals( "" ) ){ errorLabel.setText( "Selecciona un mapa."); return; }
        if( defaultlist.size() == 0 ){ errorLabel.setText( "Selecciona jugadores" ); return ; }
        // Both are read before any player starts; vueltas goes last, as the close handlers take -1
        // to mean that players does not exist yet.
        try{
           max_turnos   = Integer.parseInt( turnosField.getText());
           vueltas      = Integer.parseInt( vueltasField.getText() );
        }catch( NumberFormatException e ){ errorLabel.setText( "Turnos y vueltas deben ser numeros." ); return; }
        // Disabled until run finishes, so a second game thread cannot start over the shared
        // fields.
        startButton.setEnabled( false );
        errorLabel.setText( "Generando Partida, espere...." );
        //Empieza
        players      =  new Vector();         //Jugadores
        coches       =  new Vector();         //Vector de coches
        players_size = defaultlist.size();
        //-----Generando jugadores----

        for( int r = 0 ; r < players_size ; r++ )
        {
            // List entries are "name path"; the name has no spaces, so the first token is the name
            // and the rest, spaces included, is the path.
            stringstream ss = new stringstream( (String)defaultlist.elementAt( r ) );
            // Ids are 1-based, e.g. the third entry gets id 3.
            Player ptemp = new Player( ss.gimmeStr() , ss.gimmeStrtoEnd() , r+1 );
            players.add( ptemp );
        }
        //---- Start the map -----
        mapa = new Mapa();
        // The map is read before the simulator and updater are given it.
        mapa.read( mapPath );  
        //-----------
        //--Simulador--
        simulador = new Simulador( mapa , coches , players_size );
        //-----------
        //Updater Start
        updater = new Updater( mapa , players , coches );
        // init completes before the game thread starts, so the first updateData call sees a set-up
        // updater.
        updater.init();
        //-------Game Thread-------
        Thread t = new Thread( this );
        // startGame returns at once; the game runs off the event thread and the form stays
        // responsive.
        t.start();
        //---------------------------
    }
    
    void addPlayer()
    {        
         // A seventh player is refused with no message.
         if( defaultlist.size() >= 6 ) return;
         // The chooser opens in the "dummy" folder relative to the working directory, before the
         // name is checked.
         String pathTemp = openFileDialog( "dummy\\" );
         String name = nameField.getText();
         // Underscores keep the name a single token, so "ana maria" becomes "ana_maria" and the
         // list entry splits cleanly.
         name = name.replace( ' ' , '_' );
         if( !pathTemp.equals( "") && !name.equals( "") )
         {
            stringstream ss = new stringstream( name );
            defaultlist.addElement( ss.gimmeStr() + " " + pathTemp );
            nameField.setText( "" );
         }else{
            // Shown whenever the path or the name is empty, including after a cancelled dialog.
            errorLabel.setText( "Debes poner un nombre al jugador." );   
         }
    } 
    
    /**
     * Replaces the file's contents; any exception gives false instead of being thrown.
     */
    boolean write( String path , String content )
    {
        try{
        BufferedWriter bw = new BufferedWriter( new FileWriter( path ) );
        bw.write( content );
        bw.close();
        return true;
        }catch( Exception e ){ return false; }
    }
    /**
     * Returns the chosen file's path, or "" when cancelled.
     */
    private String openFileDialog()
    {
        JFileChooser  openFile = new JFileChooser();
        openFile.setSize( 200 , 200 );               
        openFile.setFileSelectionMode( JFileChooser.FILES_ONLY );    
        int result = openFile.showOpenDialog( this  );
        // Cancelling gives an empty string.
        if( result == JFileChooser.CANCEL_OPTION ) return "";
        return openFile.getSelectedFile().getPath();
    }
    /**
     * Same as the no-argument version but starts browsing in the given directory, relative to the
     * working directory.
     */
    private String openFileDialog( String path )
    {
        JFileChooser     openFile = new JFileChooser();
        openFile.setSize( 200 , 200 );               
        openFile.setFileSelectionMode( JFileChooser.FILES_ONLY );    
        openFile.setCurrentDirectory( new File(path) );
        int result = openFile.showOpenDialog( this  );
        if( result == JFileChooser.CANCEL_OPTION ) return "";
        return openFile.getSelectedFile().getPath();
    }
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        playerList = new JList();
        addButton = new JButton();
        nameField = new JTextField();
        mapButton = new JButton();
        jLabel1 = new JLabel();
        startButton = new JButton();
        mapLabel = new JLabel();
        turnosField = new JTextField();
        vueltasField = new JTextField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        errorLabel = new JLabel();
        gameBar = new JProgressBar();
        delButton = new JButton();

        // Closing the frame ends the program; the windowClosing handler runs first and kills any
        // players.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setViewportView(playerList);

        addButton.setText("Agregar Jugador");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        nameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nameFieldActionPerformed(evt);
            }
        });

        mapButton.setText("Mapa");
        mapButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mapButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("Nombre");

        startButton.setText("Iniciar");
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });

        mapLabel.setText("No hay mapa asignado.");

        // Default turn limit shown to the user.
        turnosField.setText("1000");

        // Default lap target shown to the user.
        vueltasField.setText("4");

        jLabel2.setText("Cantidad Maxima de Turnos");

        jLabel3.setText("Vueltas");

        // Red text, used for both errors and status messages.
        errorLabel.setForeground(new Color(255, 0, 0));

        delButton.setText("Eliminar Jugador");
        delButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(gameBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(mapButton)
                        .addGap(18, 18, 18)
                        .addComponent(mapLabel, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane1, 0, 0, Short.MAX_VALUE))
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(26, 26, 26)
                        .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel3)
                                .addComponent(jLabel2))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addGap(115, 115, 115)))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(vueltasField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(turnosField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(40, 40, 40)
                        .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(errorLabel, GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(63, 63, 63)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(delButton)
                            .addComponent(addButton)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(88, 88, 88)
                        .addComponent(startButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(mapButton)
                            .addComponent(mapLabel))
                        .addGap(5, 5, 5))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(errorLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)))
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(turnosField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addComponent(vueltasField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(gameBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(35, 35, 35)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(18, 18, 18)
                        .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(addButton)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(delButton)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(startButton)
                        .addGap(27, 27, 27))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
                        .addGap(19, 19, 19)))
                )
        );
        // Sizes the frame to the layout's preferred sizes.
        pack();
    }// </editor-fold>                        

    private void nameFieldActionPerformed(ActionEvent evt) {                                          
    }                                         

    private void startButtonActionPerformed(ActionEvent evt) {                                            
        startGame();
    }                                           

    private void mapButtonActionPerformed(ActionEvent evt) {                                          
        String pathTemp = openFileDialog( "map\\" ); 
        // A cancelled dialog returns "", which leaves the previous map and label unchanged.
        if( pathTemp != "" ){ mapPath = pathTemp; mapLabel.setText( mapPath ); }
    }                                         

    private void addButtonActionPerformed(ActionEvent evt) {                                          
        addPlayer();
    }                                         

    private void formWindowClosed(WindowEvent evt) {                                  
        // players exists only after startGame has set vueltas, so the -1 test guards the loop.
        if( vueltas!= -1 )
        {
            for( int r = 0 ; r < players.size() ; r++ ) ((Player)players.elementAt( r )).kill();
        }
    }                                 

    private void formWindowClosing(WindowEvent evt) {                                   
        // Same guard as the closed handler; this one runs when the user closes the frame.
        if( vueltas!= -1 )
        {
            for( int r = 0 ; r < players.size() ; r++ ) ((Player)players.elementAt( r )).kill();
        }
    }                                  

    private void delButtonActionPerformed(ActionEvent evt) {                                          
        int selected = playerList.getSelectedIndex();
        // Nothing selected gives -1, and the list is left alone.
        if( selected != -1 )defaultlist.remove( selected );
    }                                         

    public static void main(String args[]) {
        // The frame is built and shown on the event thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Window().setVisible(true);
            }
        });
    }
    private JButton addButton;
    private JButton delButton;
    private JLabel errorLabel;
    private JProgressBar gameBar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JButton mapButton;
    private JLabel mapLabel;
    private JTextField nameField;
    private JList playerList;
    private JButton startButton;
    private JTextField turnosField;
    private JTextField vueltasField;
    // End of variables declaration                   
}
