import javax.microedition.lcdui.Font;

/**
 * Screen-level state for the game: a shared font, run and attack flags, the dialogue text and a
 * flat event table. font is static, so all instances share it, and it stays null until something
 * assigns it. eventTable is one flat int array that holds 14 values per entry. Entry n covers
 * indices n*14 through n*14+13, so entry 2 starts at 28 and entry 10 starts at 140. Each row must
 * keep exactly 14 values. A row with one value too many or too few shifts every later entry out of
 * line, and nothing checks for it. Most entries end in 1. Some end in 0, for example the three
 * rows near the end with 0, 51 / 52 / 50 in their first two columns, which otherwise repeat
 * earlier rows. Keep the table's row order unchanged if entries are looked up by position.
 */
public class GameScreen extends GameView {

    // INTERNAL
    public static Font font;

    // VARIABLES
    public boolean running = true;
    /**
     * Starts false and running starts true, so a fresh screen is running and not attacking. Both
     * fields are public and can be changed from outside the class.
     */
    public boolean attacking = false;

    public static final String dialogueLines[][]=
        {
    		//0
    		{"The way through", "the woods is filled", "with obstacles and", "chasms.","",""},
    		//1
    		{"You can jump from", "platform to", "platform.","To jump press 9.","",""},
    		//2
    	    {"You are low on HP. ", "To pick up the ", "potion press down.","","",""},
    	    //3
    	    {"Right now you are ", "barehanded and ", "have no armor.","","",""},
    	    //4
    	    {"It would be wise to ", "pick up and equip ", "the dagger and the ", "leather armor.","",""},
    	    //5
    	    {"To pick up them up ", "and equip them ", "press down.","","",""},
    	    //6
    	    {"Danger ahead! Be sure", "to pick up the dagger", "and the armor","","",""},
    	    //7
    	    {"To pass from one ", "forest path to ", "the next you ", "sometimes have to ", "use hidden passways.",""},
    	    //8
    	    {"Please help me ", "traveller... I am kept ", "as a prisoner of the ", "fairies deep in ", "the forest. ",""},
    	    //9
    	    {"welcome friend! ", "I knew somebody ", "was on his way to ", "free me from my ", "prison.",""},
    	    //10
    	    {"I am an old sage ", "and used to live in a ", "nearby hut. Until the ", "fairies came and ", "captured me. ", "What is you name?"},
    	    //11
    	    {"i don't know ... ", "I can't remember ", "anything. I found ", "your notes and they ", "guided me to you.",""},
    	    //12
    	    {"so you must be ", "from the village that ", "was destroyed and ", "burnt by the forest ", "fairies!",""},
    	    //13
    	    {"the fairies? I cannot ", "remember anything ", "but i have a feeling ", "that they were ", "friendly once!",""},
    	    //14
    	    {"you have to know ", "that the order of the ", "world is twisting ... ", "What was friend can ", "be foe... What was ", "light can be darkness... "},
    	    //15
    	    {"And what was ","darkness can be ","alight now.","","",""},
    	    //16
    	    {"then i want revenge ","for my village!","","","",""},
    	    //17
    	    {"you sure do, friend. ","But the shadow ", "priest of the fairies ", "is a mighty enemy.","",""},
    	    //18
    	    {"He has ordered the ", "attack on your ", "village and he is ", "guarding the secret ", "of the Dark Light ",""},
    	    //19
    	    {"i have nothing to ", "lose, old man. I will ", "face this shadowy ", "priest! ", "",""},
    	    //20
    	    {"you look ", "determined and ", "strong... I will help ", "you by giving you ", "this armour... ", "hurry try it on ..."},
    	    //21
    	    {"Oh I see. It fits ", "perfectly. But what ", "is an armour without ", "a proper weapon.","",""},
    	    //22
    	    {"Here is a sword. ", "This shall be my ", "reward ... Good luck ", "my friend.","",""},
    	    //23
    	    {"you are still here my ", "friend? So good ", "luck to you again.", "", "",""},
    	    //24
    	    {"hey human... ", "don\u2019t attack me...", "I am not your ", "enemy!","",""},
    	    //25
    	    {"You are a fairy. How", "can you not be my ", "enemy?","","",""},
    	    //26
    	    {"Let\u2019s say we have", "similar interests. ", "That is ... ", "the fall of ", "a certain person. ",""},
    	    //27
    	    {"I understand. You ", "are also against this ", "Shadow Priest. But ", "what should prevent ", "me from attacking ", "you? Tell me!"},
    	    //28
    	    {"I can help you ", "defeating the priest!", "","","",""},
    	    //29
    	    {"How could you be ", "of help to me?","","","",""},
    	    //30
    	    {"With this sword and ", "with this armour ", "don\u2019t even think ","about facing the ", "priest. If you do me ", "a favour... "},
    	    //31
    	    {"I will provide you", "with the proper ", "equipment... ", "and believe me the ", "favour is just a small ", "one."},
    	    //32
    	    {"hmm ... what is that ", "favour then?","","","",""},
    	    //33
    	    {"There is a hidden ", "scroll... I lost it ", "somewhere around ", "here... ", "",""},
    	    //34
    	    {"bring me back that ", "scroll and i shall ", "reward you, human.","","",""},
    	    //35
    	    {"That\u2019s all? ", "Ok then ...","","","",""},
    	    //36
    	    {"Wait human...", "I will give you that ", "armour to guard you ", "on your way","",""},
    	    //37
    	    {"Thank you... ", "I am off then.   ","","","",""},
    	    //38
    	    {"Our deal is valid. ", "Bring me that scroll", "and I shall give you ", "what you need!","",""},
    	    //39
    	    {"Human, you did me ", "a big favour. Here is", "reward i promised ", "you? ","",""},
    	    //40
    	    {"Human, you really ", "did me a big favour. ", "But I think you ", "should go and face", "the priest now.",""},
    	    //41
    	    {"Some of them","are locked,","some are not.","","",""},
    	    //42
    	    {"Help an old man", "and a nice reward ","will be yours","","",""},
    	    //43
    	    {"How dare you enter", "the heart of our", "forest...", "you are doomed,","human!",""},
    	    //44
    	    {"I am looking for", "the shadow ", "priest... ", "to take my", "revenge!",""},
    	    //45
    	    {"You are a ", " fool... ", "a dead fool!","","",""},
    	    //46
    	    {"Maybe I am!", "But my goal is", " set...","","",""},
    	    //47
    	    {"As you wish,", "human... To reach", "the Shadow Priest", "you have to face", "and defeat me...",""},
    	    //48
    	    {"Are you ready to", " die?","","","",""},
    	    //49
    	    {"I am ready...","","","","",""},
    	    //50
    	    {"What?! A human?!", "What are you doing", "here...","","",""},
    	    //51
    	    {"Don\u2019t you know", "that this forest", "is off limit for","your kind?","",""},
    	    //52
    	    {"I am here to face","you... ", "evil shadow priest!","I want revenge","for my people!",""},
    	    //53
    	    {"So you came to me","to seek revenge?","I thought you had","higher goals.","So draw you weapon!",""},
    	    //54
    	    {"I am ready!","","","","",""},
    	    //55
    	    {"...","","","","",""},
    	    //56
    	    {"Maybe you are","stronger than","I thought!","Don\u2019t think you","can fool me!",""},
    	    //57
    	    {"I know that you","are looking for","the Dark Light","and its secret!","",""},
    	    //58
    	    {"Dark Light? Again?","","","","",""},
    	    //59
    	    {"Then you really are","a fool! You don\u2019t","have the slightest","idea what really","is going on.",""},
    	    //60
    	    {"Yes... the balance","of the earth is","shaking...","","",""},
    	    //61
    	    {"but should it be","you who can","extinguish the","Dark Light and","restore the","balance?"},
    	    //62
    	    {"You defeated me...","I am dying! Maybe","it is you who can","restore the ","balance...","farewell human."},
    	    //63
    	    {"You examine the","hut... but it seems","to abandonded for a","long time.","",""},
    	    //64
    	    {"The smell is humid","and fouly... on the","floor you find a","note.","",""},
    	    //65
    	    {"It is barely readable:","...the eqilibrium is","gone... what was light","is dark now...","",""}

        };
    
    // 14 values per entry
    public static final int eventTable[]={
    	0,	0,	 0,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,
    	2,	57,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	59,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	58,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	60,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	62,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	61,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	63,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	65,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	64,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	57,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	59,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	58,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	60,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	62,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	61,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	63,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	65,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	64,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	51,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	52,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	50,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	14,	30,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	14,	29,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	31,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	34,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	33,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	37,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	38,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	35,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	36,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	12,	45,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	11,	15,	 1,	4,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	11,	16,	 1,	4,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	1,	56,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	5,	21,	 3,	2,	0,	0,	0,	25,	0,	0,	0,	0,	0,	1,
    	5,	21,	 3,	2,	0,	0,	0,	50,	0,	0,	0,	0,	0,	1,
    	5,	21,	 3,	2,	0,	0,	0,	100,0,	0,	0,	0,	0,	1,
    	8,	17,	 3,	2,	0,	0,	0,	0,	0,	0,	0,	10,	0,	1,
    	8,	17,	 3,	2,	0,	0,	0,	0,	0,	1,	0,	20,	0,	0,
    	8,	17,	 3,	2,	0,	0,	0,	0,	0,	2,	0,	30,	0,	0,
    	9,	20,	 1,	2,	0,	0,	0,	0,	0,	0,	0,	0,	25,	1,
    	9,	27,	 1,	2,	0,	0,	0,	0,	0,	0,	0,	0,	50,	0,
    	9,	18,	 1,	2,	0,	0,	0,	0,	0,	0,	0,	0,	75,	0,
    	10,	23,	 1,	2,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	10,	24,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	6,	19,	 3,	2,	0,	0,	0,	0,	0,	1,	250,0,	0,	1,
    	6,	19,	 3,	2,	0,	0,	0,	0,	0,	2,	250,0,	0,	1,
    	6,	19,	 3,	2,	0,	0,	0,	0,	0,	0,	250,0,	0,	1,
    	16,	46,	 1,	2,	1,	0,	0,	0,	0,	11,	0,	0,	0,	1,
    	7,	22,	 1,	1,	0,	0,	63,	0,	0,	0,	0,	0,	0,	1,
    	7,	28,	 1,	3,	0,	0,	9,	0,	0,	0,	0,	0,	0,	1,
    	7,	83,	 1,	2,	0,	0,	24,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	3,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	3,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	3,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	2,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	2,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	2,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	1,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	1,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	1,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	0,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	0,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	0,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	3,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	3,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	3,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	2,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	2,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	2,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	1,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	1,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	1,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	0,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	0,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	0,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	7,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	7,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	7,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	6,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	6,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	6,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	5,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	5,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	5,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	4,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	4,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	4,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	7,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	7,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	7,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	6,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	6,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	6,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	5,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	5,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	5,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	4,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	4,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	4,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	1,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	2,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	3,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	4,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	5,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	6,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	7,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	8,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	9,	0,	0,	0,	1,
    	3,	67,	10,	4,	0,	0,	43,	0,	0,	10,	0,	0,	0,	1,
    	3,	67,	10,	4,	0,	0,	50,	0,	0,	12,	0,	0,	0,	1,
    	0,	51,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,
    	0,	52,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,
    	0,	50,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	2,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	3,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	6,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	7,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	8,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1
    };
    
    /**
     * Reports whether the screen counts as busy, meaning key 1 or key 3 is currently held. Either
     * key alone is enough, and it is false only when neither is held.
     */
    public boolean isBusy()
    {
        // || short-circuits, so isKey3Held is not called at all when isKey1Held returns true. If
        // either check ever gains a side effect, such as clearing a key state, that side effect
        // will not run on every call.
        return (isKey1Held() || isKey3Held());
    }
}
