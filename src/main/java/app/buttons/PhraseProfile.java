/*
 * Builds the built-in default phrase profile for one language. The constructor stores a language
 * code and immediately calls loadPhrases. That method picks one branch by exact string match and
 * fills ten text fields: a profile name, a list of category names and eight phrase lists, each a
 * single string of entries joined by '|'. The getters hand those strings out unchanged, so callers
 * see whatever the last loadPhrases call wrote. Every branch assigns all ten fields, and any
 * language code without a branch of its own gets the English texts.
 */
package app.buttons;

import android.content.Context;

import nl.norverio.speechassistant.R;

public class PhraseProfile {

    /**
     * Title of the profile in the chosen language, such as "Default profile" for the English
     * fallback; every branch of loadPhrases assigns it.
     */
    private String profileName;
    /**
     * Category names joined by '|'. The "nl", "de", "fr", "it", "sv" and English branches give
     * eight names, the same count as the eight list fields phrases through workPhrases; the "es"
     * and "pt" branches give six.
     */
    private String categories;
    private String phrases;
    private String foodPhrases;
    private String words;
    private String activities;
    private String feelings;
    private String medicalPhrases;
    private String homePhrases;
    private String workPhrases;

    /**
     * Language code, set once by the constructor and never changed afterwards, so a repeated
     * loadPhrases call reloads the same branch and overwrites all fields with the same texts.
     */
    private String language;

    /**
     * The Context is passed on to loadPhrases and not stored; only the "cs" branch uses it.
     */
    public PhraseProfile(String language, Context context){

        // Must be assigned before loadPhrases runs, because that method starts by comparing this
        // field; a null language there throws NullPointerException.
        this.language = language;

        // Loading happens eagerly, so an instance has all ten fields filled as soon as
        // construction returns.
        loadPhrases(context);
    }

    /**
     * Each getter returns its field as the latest loadPhrases call wrote it; Strings are
     * immutable, so callers cannot change the stored texts through the returned value.
     */
    public String getPhrases(){
        return phrases;
    }

    public String getFoodPhrases(){
        return foodPhrases;
    }

    public String getWords(){
        return words;
    }

    public String getActivities(){
        return activities;
    }

    public String getFeelings(){
        return feelings;
    }

    public String getMedicalPhrases(){
        return medicalPhrases;
    }

    public String getHomePhrases(){
        return homePhrases;
    }

    public String getWorkPhrases(){
        return workPhrases;
    }

    public String getCategories(){
        return categories;
    }

    public String getProfileName(){
        return profileName;
    }

    // Fills the default profile texts for the language code; every list is separated by '|'
    public void loadPhrases(Context context){
        // String.equals makes the match exact and case-sensitive: "nl" selects this branch, but
        // "NL" or "nl-NL" match no branch and fall through to the English texts.
        if (language.equals("nl")) {

            profileName = "Standaard profiel";

            // Eight category names; only '|' separates, so "Eten/drinken" stays one name because
            // the slash is ordinary text.
            categories = "Algemeen|Eten/drinken|Woorden|Activiteiten|Gevoel|Medisch|Thuis|Werk";

            // The + joins keep entries apart only because each piece ends with '|': "...Ik woon in
            // ...|" + "Hallo, hoe gaat het?|..." yields two entries. Spaces are not trimmed here,
            // so "Mijn naam is ... " keeps its trailing space as part of the entry.
            phrases = "Mijn naam is ... |Mijn telefoon nummer is ...|Mijn e-mailadres is ...|Mijn adres is ...|Ik woon in ...|" +
                    "Hallo, hoe gaat het?|Leuk je te ontmoeten.|Wat is je naam?|Het gaat goed, dank je.|Ik heb een spraak probleem.|Ik gebruik dit apparaat om te praten.|" +
                    "Goede morgen|Goede middag|Goede nacht|Tot ziens.|Tot later.|Ik moet gaan.|Zie je snel weer.|" +
                    "Hoe was je dag?|Hoe was je weekend?|Hoe was het op je werk?|Wat ben je aan het doen?|Fijne dag.|" +
                    "Dat is prima.|Dat is interessant.|Ik weet het.|Ik weet het niet.|Ik vind het leuk.|Ik vind het niet leuk.|Ik begrijp het.|Ik begrijp het niet.|Dat klopt.|Dat is verkeerd.|" +
                    "Natuurlijk|Hoeveel is het?|Een moment, alsjeblieft.|Neem me niet kwalijk.|" +
                    "Ja|Nee|Misschien|Alsjeblieft|Bedankt|Nee, dank je.|Graag gedaan.";

            // Sentence starters such as "Ik wil graag" sit in the same list as single items like
            // "koffie", so the list offers both whole requests and building blocks.
            foodPhrases = "Ik heb honger.|Ik heb dorst.|Ik wil graag|ontbijt|lunch|avondeten|boterham|jam|kaas|thee met suiker|koffie met melk|thee|koffie|melk|suiker|water|limonade|appelsap|jus d'orange|bier|wijn|soep|advocado|banaan|appel|sinaasappel|ei|vla|yoghurt";

            // Short function words and pronouns, one per segment; the order of segments is the
            // order in which they are stored.
            words = "ja|nee|alsjeblieft|bedankt|hallo|tot ziens|ik|jij|mij|mijn|hij|zij|wij|jou|met|de|het|een|en|of|er|van|naar|in|aan|met|voor|naam|huis|help|dag|hoe|niet|nodig|wat|waar|welke";

            activities = "Mijn hobby's zijn ...|Ik ga|Ik ga naar|de stad|lezen|televisie kijken|computeren|sporten|een diner|een vriend zien|winkelen";

            feelings = "Ik voel me|gelukkig|verdrietig|goed|slecht|kalm|bezorgd|blij|boos|pijn|bang|rustig|tevreden|moe|heet|koud|benauwd|leuk|hekel|liefde";

            medicalPhrases = "Ik voel me goed.|Ik voel me niet goed.|Ik heb hulp nodig.|Kan je me helpen?|Ik heb een arts nodig.|Ik heb mijn medicijnen nodig.|Ik zou graag willen drinken.|Ik zou graag willen eten.|" +
                    "Ik heb|honger|dorst|drinken|eten|wassen|arts|medicijn|pillen|ziek|beter|hoofd|armen|benen|handen|buik|kam|tanden borstel|toilet|badkamer";

            homePhrases = "Ik woon in|Mijn adres is ... |Ik ga naar|Ik ben in|huis|de woonkamer|de slaapkamer|keuken|badkamer|het toilet|de tuin";

            workPhrases = "Ik werk bij ...|Ik ga naar mijn werk.|Ik ga aan het werk.";


        } else if (language.equals("es")){

            // Same ten fields as the other branches, filled with literals.
            profileName = "Perfil estándar";

            // Six category names, against eight in most other branches.
            categories = "Frases|Alimentos|General|Verbos|Sentimientos|Cuerpo";

            phrases = "Mi nombre es ...|Mi número de teléfono es ...|Mi e-mail es ...|" +
                    "Hola, cómo estás?|¿Cuál es su nombre?|Encantado de conocerte.|Estoy bien, gracias.|Yo no sé.|" +
                    "Me gustaría|Me preocupa|Me siento mejor.|" +
                    "Buenos días|Buenas tardes|Buenas noches|Hasta mañana|Tengo que ir.|Hablamos pronto.|Que es bueno.|Un momento por favor.|¿Me podría ayudar.|Es muy amable.";

            foodPhrases = "sándwich|jamón|queso|café con leche|té con azúcar|café|té|leche|azúcar|agua|limonada|sopa|papilla|carne|pescado|huevo|budín|jugo de manzana|jugo de naranja";

            words = "si|no|por favor|gracias|¡hola|hasta luego|yo|tú|yo|él|ella|nosotros|con|el|una|y|en|desde|hacia|para|sobre|en|casa|ayuda|día|¿cómo|no|¿qué|por qué";

            activities = "soy|se|se|han|es|debe|digo|venir|hacer|ser|será|puede|quedarse|ir|sentir|dormir|necesita|pensar|saber";

            feelings = "Me siento|contento|triste|enojado|dolor|feliz|asustado|preocupado|tranquilo|cansado|malo|bueno|caliente|frío|gusta|odio|amor";

            medicalPhrases = "hambre|la sed|beber|comida|lavado|médico|medicinas|las píldoras|los enfermos|mejor|" +
                    "la cabeza|brazos|piernas|manos|estómago|peine|cepillo de dientes|inodoro|cuarto de baño";

            // homePhrases and workPhrases get empty strings, not null, so their getters still
            // return a non-null String for this language.
            homePhrases = "";
            workPhrases = "";

        } else if (language.equals("de")){

            profileName = "Standard-Profil";

            // Eight category names, matching the count in the "nl" and English branches.
            categories = "Allgemein|Lebensmittel|Wörter|Aktivitäten|Gefühle|Medizinisch|Zuhause|Arbeit";

            phrases = "Mein Name ist ...|Meine Telefon nummer ist ...|Meine E-Mail lautet ...|Meine Adresse ist ...|Ich lebe in ...|" +
                    "Hallo, wie geht es dir?|Schön euch zu treffen.|Was ist dein Name?|Mir geht es gut, danke.|Ich habe ein Sprach problem.|Ich verwende dieses Gerät zum Sprechen.|" +
                    "Guten Morgen|Guten Tag|Guten Abend|Gute Nacht|Auf Wiedersehen|Ich muss gehen.|Bis bald.|Bis später.|" +
                    "Wie war dein Tag?|Wie war dein Wochenende?|Wie war diene Arbeit?|Was machst du?|Ich wünsche dir einen schönen Tag.|" +
                    "Das ist gut.|Das ist interessant.|Ich weiß es.|Ich weiß es nicht.|Ich mag es.|Ich mag es nicht.|Ich verstehe.|Ich verstehe nicht.|Das ist richtig.|Das ist falsch.|" +
                    "Natürlich|Bitte|Entschuldigen Sie mich.|" +
                    "Ja|Nein|Vielleicht|Bitte|Danke|Nein, danke.|Gern geschehen.";

            // The two-line literal joins at "Tee mit Zucker|" + "Milch", so the bar before the
            // join keeps them as two entries.
            foodPhrases = "Ich hätte gerne|Ich habe Hunger|Ich habe Durst|Frühstück|Mittagessen|Abendessen|Wasser|Ein Kaffee bitte|Kaffee mit Milch|Tee mit Zucker|" +
                    "Milch|Zucker|Orangensaft|Apfelsaft|Limonade|Bier|Wein|ein Sandwich|Brötchen|Marmelade|Kartoffeln|Pommes Frittes|ein Stück Pizza|Suppe|eine Banane|ein Apfel|Apfelstrudel|Eier|Joghurt";

            words = "ja|nein|bitte|danke|hallo|ich|mein|mich|du|er|sie|wir|mit|der|ein|und|oder|von|nach|in|auf|mit|für|da|name|zuhause|hilfe|tag|nicht|benötigt|was|wie|wo";

            activities = "Meine Hobbys sind ...|Ich gehe in|Ich gehe zum|Ich werde|die Stadt|lesen|fernsehen|Sport|ein Abendessen|einen Freund besuchen|Einkaufen";

            feelings = "Ich fühle mich|glücklich|traurig|gut|schlecht|ruhig|besorgt|zufrieden|wütend|verletzt|verängstigt|ruhig|müde|heiß|kalt|stickig|schön|abneigung|liebe";

            // Full sentences come first and single words follow, joined across lines at "arme|" +
            // "beine" into separate entries.
            medicalPhrases = "Ich bin ok.|Ich brauche Hilfe.|Kannst du mir helfen?|Ich brauche den Arzt.|Ich brauche meine Medizin.|Ich würde gerne trinken.|Ich würde gerne essen.|hunger|durst|trinken|essen|waschen|arzt|medizin|pillen|krank|besser|kopf|arme|" +
                    "beine|hände|bauch|kamm|zahnbürste|WC|badezimmer";

            homePhrases = "Ich lebe in ...|Meine Adresse ist ...|Ich gehe nach|Ich bin im|Hause|das Wohnzimmer|das Schlafzimmer|die Küche|das Badezimmer|die Toilette|der Garten";

            workPhrases = "Ich arbeite bei ...|Ich gehe zur Arbeit.";

        } else if (language.equals("fr")){

            profileName = "Profil par défaut";

            categories = "Général|Nourriture|Mots|Verbes|Sentiment|Médical|À la maison|Au travail";

            // A bar at the join decides how pieces combine: "J'ai un problème " + "de la parole."
            // has no bar between them, so they become the single entry "J'ai un problème de la
            // parole.", with the space kept at the end of the first piece.
            phrases = "Mon nom est ...|Mon numéro de téléphone est ...|Mon email est ...|" +
                    "Mon adresse est ...|J'habite à ...|Bonjour, comment allez vous?|Ravi de vous voir.|Comment tu t'appelles?|Je vais bien, merci.|J'ai un problème " +
                    "de la parole.|J'utilise cet appareil pour parler.|" +
                    "Bonjour|Bon après-midi|Bonsoir|Bonne nuit|Au revoir|Je dois y aller.|À bientôt.|À plus tard.|" +
                    "Comment était ta journée?|Comment c'est passé ton week-end?|Comment était le travail?|Que faites-vous?|Bonne journée.|" +
                    "C'est bon.|C'est intéressant.|Je connais.|Je ne sais pas.|Je l'aime.|Je n'aime pas ça|Je comprends.|Je ne comprends pas.|C'est vrai.|C'est faux.|" +
                    "Bien sûr.|Un moment s'il vous plaît.|Excusez-moi.|" +
                    "Oui|Non|Peut-être|S'il vous plaît|Merci|Non, merci.|De rien.";

            // The join "café " + "au lait" likewise forms one entry, "café au lait", because no
            // bar sits at the break.
            foodPhrases = "Je suis affamé.|Je suis soif.|Puis je avoir|petit déjeuner|le déjeuner|le dîner|le pain|croissant|confiture|fromage|thé avec du sucre|café " +
                    "au lait|thé|un café|lait|sucre|soupe|pomme|flamiche|la crèpe|potatoes|tarte tatin|oeuf|l'eau|jus de pomme|jus d'orange|bière|du vin|limonade";

            words = "oui|non|s'il vous plaît|merci|bonjour|au revoir|je|moi|mon|tu|vous|il|elle|nous|ils|le|la|les|un|et|ou|en|de|pour|à|dans|elle|sur|nom|domicile|aide|jour|comment|ne|pas|que|où|qui|pourquoi|avec";

            activities = "suis|veux|dois|doit|est|dis|viens|fais|vais|peux|mange|reste|rentre|me sens|dors|pense|sais|reçois|sommes";

            // Here the bar begins the second piece: "des douleurs" + "|concerné" still yields two
            // entries, so a separator may sit on either side of a join as long as it is present
            // there.
            feelings = "Je me sens bien.|Je t'aime.|Je me sens|heureux|triste|bon|mauvais|calme|peur|joie|en colère|des douleurs" +
                    "|concerné|fatigué|chaud|froid|agréable|pas drôle|l'amour|plaisir";

            // "J'ai besoin de mes " + "médicaments." form one sentence, while the second join
            // "mieux" + "|tête" keeps two entries through the leading bar.
            medicalPhrases = "Je vais bien.|J'ai besoin d'aide.|Pourriez-vous m'aider?|J'ai besoin du docteur.|J'ai besoin de mes " +
                    "médicaments.|J'aimerais boire.|Je voudrais manger.|faim|soif|boire|de nourriture|lavage|médecin|médicaments|pilules|malade|mieux" +
                    "|tête|les bras|les jambes|les mains|ventre|peigne|brosse à dents|toilettes|salle de bains";

            // "la salle " + "de bain" is joined without a bar and so becomes the single entry "la
            // salle de bain".
            homePhrases = "J'habite à ...|Mon adresse est ...|Je rentre à la maison|Je suis en|Je vais à|le salon|la chambre à coucher|la cuisine|la salle " +
                    "de bain|les toilettes|le jardin";

            workPhrases = "Je travaille chez ...|Je vais travailler.";

        } else if (language.equals("it")){

            profileName = "Profilo predefinito";

            // Eight category names.
            categories = "Frasi|Cibo/bevande|Comune|Famiglia|Attività|Sentimenti|Corpo|A casa";

            phrases = "Mi chiamo ...|Il mio numero di telefono è ...|La mia email è ...|" +
                    "Il mio indirizzo è ...|Abito a ...|Ciao, come stai?|Felice di vederti.|Come ti chiami?|Io sto bene, grazie.|Non posso parlare.|Sto usando questo dispositivo per parlare.|" +
                    "Buongiorno|Buon pomeriggio|Buonasera|Buona notte|Arrivederci|Devo andare.|Arrivederci.|" +
                    "Com'è stata la tua giornata?|Come è stato il tuo fine settimana?|Com'era il lavoro?|Cosa fai?|Buona giornata.|" +
                    "Questo va bene.|Interessante.|Lo so.|Non lo so.|Mi piace.|non mi piace.|Capisco.|" +
                    "Non capisco.|È giusto.|Questo è sbagliato.|Ovviamente.|Un momento per favore.|Mi scusi.|" +
                    "SÌ|NO|Forse|Per favore|Grazie|No grazie.|Prego.";

            foodPhrases = "Ho fame|Ho sete|Posso avere|caffèlatte|espresso|cappuccino|tè|un bicchiere d'acqua|limoncello|prosecco|" +
                    "bruschetta|focaccia|biscotti|pizza Margherita|spaghetti alla Carbonara|lasagna|risotto|gnocchi|ravioli|caprese salad|cannoli|tortellini|" +
                    "tiramisu|panna cotta|zabaglione";

            // Entries "il " and "giorno " carry a trailing space inside their segments, since
            // nothing here trims entries.
            words = "sì|no|per favore|grazie|ciao|arrivederci|io|me|il mio|tu|lui|lei|noi|loro|il |un|e|o|da|per|a|in|esso|su|a|nome|casa|aiuto|giorno |come|non|cosa|dove|che|perché|con";

            activities = "sto andando a|Puoi chiamare|Ho un|mio|padre|madre|fratello|sorella|figlio|figlia";

            feelings = "I miei hobby sono ...|sto andando a|città|Leggere|guardare la televisione|computer|sport|cenare|vedere un amico|negozio";

            medicalPhrases = "mi sento|felice|triste|buono|cattivo|tranquillo|impaurito|contento|arrabbiato|dolore|preoccupato|stanco|caldo|freddo|piace|" +
                    "non piace|amore|piacere";

            homePhrases = "fame|sete|bere|cibo|lavare|medico|medicina|pillole|ammalato|meglio|" +
                    "testa|braccia|gambe|mani|stomaco|pettine|spazzolino da denti|WC|bagno";

            workPhrases = "Abito a ...|Il mio indirizzo è ...|vado a casa|ci sto|sto per farlo|il soggiorno|la Camera da letto|la cucina|il bagno|il gabinetto|il giardino";

        } else if (language.equals("pt")){

            // Same ten fields as the other branches, filled with literals.
            profileName = "Perfil padrão";

            // Six category names, as in the "es" branch.
            categories = "Frases|Comida/Bebida|Básico|Verbos|Sentimentos|Corpo";

            phrases = "Meu nome é ...|O meu número de telefone é ...|Meu email é ...|" +
                    "Olá, como está?|Qual é o seu nome?|Eu estou bem, obrigado.|Eu tenho um problema de fala.|" +
                    "Posso|Eu preciso de|Eu gostaria de|" +
                    "Eu não sei.|Estou preocupado.|Sinto-me melhor.|" +
                    "Bom dia|Boa tarde|Boa noite|Eu tenho que ir.|Até logo.|Gostei de te conhecer.|Isso é bom.|Pode me ajudar?|Um momento por favor.|Com licença.|Eu gosto disso.";

            foodPhrases = "Eu gostaria de|sanduíche|compota|queijo|chá com açúcar|café com leite|chá|café|leite|açúcar|água|" +
                    "limonada|sopa|papas|carne|peixe|ovos|pudim|sumo de maçã|sumo de laranja";

            words = "sim|não|por favor|obrigado|Olá|adeus|eu|meu|tu|ele|ela|nós|eles|o|a|e|ou|de|para|em|pelo|nome|casa|ajuda|dia|como|o quê|onde|qual|porque|com";

            activities = "sou|são|preciso|quero|tenho|é|devo|digo|venho|faço|devo|posso|como|torno-me|fico|vou|obtenho|sinto|durmo|penso|sei";

            feelings = "Sinto-me|feliz|triste|bem|mal|calmo|medo|alegre|raiva|dorido|preocupado|cansado|quente|frio|" +
                    "gosto|não gosto|adoro|satisfeito";

            medicalPhrases = "fome|sede|bebida|comida|limpeza|médico|medicamento|comprimidos|doente|melhor|" +
                    "cabeça|braços|pernas|mãos|estômago|pente|escova de dentes|casa de banho";

            // Empty strings again, so both getters return a non-null value for this language.
            homePhrases = "";
            workPhrases = "";

        } else if (language.equals("sv")){


            profileName = "Standardanvändare";

            // Eight category names.
            categories = "Allmänt|Mat/dryck|Fraser|Aktiviteter|Känslor|Medicinskt|Hemma|Arbete";

            // Entries here use the single ellipsis character "…" instead of three dots; both are
            // stored as plain text and nothing here treats them differently.
            phrases = "Jag heter …|Mitt telefonnummer är …|Min epost är …|" +
                    "Min address är … |Jag bor i … |Hej, hur är läget?|Trevligt att träffas.|Vad heter du?|Jag mår bra, tack.|Jag har svårt att prata.|" +
                    "Jag använder den här appen för att tala.|Godmorgon|Godkväll|Godnatt|Hejdå|Jag måste gå nu|Vi ses snart|Vi ses senare|" +
                    "Hur har du haft det idag?|Hur hade du det I helgen?|Hur var det på jobbet?|Vad gör du för något?|Ha en bra dag|" +
                    "Det är bra|Det var intressant|Jag vet|Jag vet inte|Jag tycker om det|Jag tycker inte om det|Jag förstår|Jag förstår inte|Det är rätt.|Det är fel.|" +
                    "Så klart|Ursäkta mig|Ja|Nej|Kanske|Snälla|Tack|Nej tack|Varsågod";

            foodPhrases = "Jag skulle vilja ha|Kan jag få|Jag är törstig|Jag är hungrig|frukost|lunch|middag|te|kaffe|med|och|mjölk|socker|" +
                    "kaffe med mjölk|te med socker|smörgås|ost|marmelad|soppa|potatis|äpple|ägg|vatten|äppeljuice|apelsinjuice|öl|vin|saft";

            // This list holds mostly whole conversational sentences rather than single words,
            // joined across lines with a bar at the end of each piece.
            words = "Förresten|Kan du upprepa det jag sa|Visste du det|Såg du|" +
                    "Förstod du vad jag sa?|Tror du verkligen det?|" +
                    "Gissa vad jag har|Har inte vi setts förr?|" +
                    "Och du?|Jag håller med.|Jag håller inte med.|Tycker du det?|Det tvivlar jag inte på|Jag tror inte det|Jag förstår|Jag förstår inte|Jag vet|Jag vet inte|" +
                    "Jag hade tänkt att tala med dig om|Jag har tänkt på|Jag har nyheter|Jag behöver få förklara|Jag vill tala med dig om|Jag tycker|Jag vill veta|Jag vill visa dig något|Jag bara undrar|" +
                    "Jag hör av mig.|Vi ses!|Jag är säker|Jag är inte övertygad|Så roligt att du kom förbi!|" +
                    "Bara en sak till|Nu ska vi se|Var snäll och lyssna på mig|Avbryt inte, är du snäll.|Berätta för mig|Tack för att du berättade|Det var intressant|Vad ska du göra idag|Vad sa du?|Vad menar du?|Vad tycker du?|Vad var det som hände?|Vad är det som är fel?|Är det OK?|Ursäkta, vad sa du?|Du kommer inte att tro mig.";


            activities = "Jag ska|Jag vill|ner på stan|läsa|se på tv|dator|sport|ha besök|träffa en kompis|shoppa|Mina hobbies är …";

            // Segments keep any surrounding whitespace, so " ensam" is stored with its leading
            // space.
            feelings = "Jag mår|Jag känner mig|Jag är|OK|glad|ledsen|bra|bättre|dålig|sämre|lugn|rädd|glad|arg|ont|bekymrad|orolig|trött|varm|frusen|illa|" +
                    "Tycker om|Tycker inte om|nöjd| ensam|missnöjd|tacksam";

            // Sentences, starters such as "Jag har ont i" and single body or care words share one
            // list, each piece ending with '|' before the next line.
            medicalPhrases = "Jag mår bra|Jag behöver|Kan du hjälpa mig|Jag behöver träffa doktorn|Jag behöver min medicin|Jag skulle vilja ha något att dricka|" +
                    "Jag skulle vilja ha något att äta|Jag har ont i|Jag har|Jag mår|bättre|illa|talsvårigheter|ont|kramp|ändra ställning|säng|stol|upp|ner|höger|vänster|vända|" +
                    "medicin|tabletter|huvudet|bröstet|benet|foten|armen|handen|fingrarna|magen|ryggen|hjärtat|varm|kall|hungrig|törstig|sova|tvätta|" +
                    "tandborste|toaletten|badrummet|doktor|sjukhuset|ring familjen|ring efter sjuksköterskan";

            homePhrases = "Jag bor i|Min adress är …|Jag är på väg hem|Jag är i|Jag ska till|vardagsrummet|sovrummet|köket|badrummet|toaletten|trädgården";

            workPhrases = "Jag jobbar på ...|Jag ska till jobbet";

        } else if(language.equals("cs")){

            // The only branch that uses the Context: each field comes from Context.getString with
            // a generated R.string id, so these texts live in the app's string resources rather
            // than in this file, and a null Context would throw here.
            profileName = context.getString(R.string.profileNameCs);

            categories = context.getString(R.string.categoriesCs);

            phrases = context.getString(R.string.phrasesCs);

            foodPhrases = context.getString(R.string.foodPhrasesCs);

            words = context.getString(R.string.wordsCs);

            activities = context.getString(R.string.activitiesCs);

            feelings = context.getString(R.string.feelingsCs);

            medicalPhrases = context.getString(R.string.medicalPhrasesCs);

            homePhrases = context.getString(R.string.homePhrasesCs);

            // All ten fields are loaded here too, so this branch leaves the object in the same
            // filled state as the literal branches.
            workPhrases = context.getString(R.string.workPhrasesCs);

        } else { // en

            // Fallback for "en" and for every code without its own branch, including codes that
            // differ from a handled one only in case.
            profileName = "Default profile";

            // Eight category names in the same count as the eight list fields.
            categories = "Common|Food/drink|Phrases|Activities|Feelings|Medical|Home|Work";

            // Each continuation piece ends with '|', so the seven joined literals yield one flat
            // list of entries, from "My name is ..." to "You’re welcome.".
            phrases = "My name is ...|My phone number is ...|My email is ...|My address is ...|I live in ...|" +
                    "Hello, how are you?|Nice to see you.|What is your name?|I am fine, thank you.|I can not speak.|" +
                    "I’m using this device to speak.|Good morning|Good afternoon|Good evening|Good night|Goodbye|I have to go.|" +
                    "See to you soon.|See you later.|How was your day?|How was your weekend?|How was work?|What are you doing?|" +
                    "Have a nice day.|That is fine.|That’s interesting.|I know.|I don't know.|I like it.|I don't like it.|" +
                    "I understand.|I don’t understand.|That is right.|That is wrong.|Of course.|A moment, please.|Excuse me.|" +
                    "Yes|No|Maybe|Please|Thanks|No, thank you.|You’re welcome.";

            foodPhrases = "I would like|Can I have|I am thirsty|I am hungry|breakfast|lunch|dinner|tea|coffee|with|and|milk|sugar|" +
                    "coffee with milk|tea with sugar|sandwich|toasted bread|cheese|jam|soup|potatoes|apple|eggs|water|" +
                    "apple juice|orange juice|beer|wine|lemonade";

            words = "By the way|Could you repeat what you said.|Did you know that?|Did you see?|Did you understand me?|" +
                    "Do you really think so?|Guess what I've got.|Haven't I met you before?|How about you?|I agree.|I don't agree.|" +
                    "I don't doubt that.|" + "I don't think so.|I do understand.|I don't understand.|I get it.|I don't get it.|" +
                    "I've been meaning to tell you.|I've been thinking about.|I have news.|I need to explain.|I really like to talk about it.|" +
                    "I think that.|I want to know.|I want to show you something.|I was just wondering.|I'll let you know.|I'll see you around.|" +
                    "I'm sure.|I'm not so sure.|I'm really glad you dropped by.|I've got an idea.|Is that okay?|Let me tell you about it.|" +
                    "Let's see now.|Listen to me please.|Please don't interrupt.|Tell me about it.|Thanks for telling me.|That's interesting.|" +
                    "That's right.|What are you going to do today?|What did you say?|What do you mean?|What do you think?|What happened?|" +
                    "What's wrong?|Will I see you later?|You are not going to believe this.";

            activities = "I'm going to|town|read|watch television|computer|sport|have a diner|see a friend|shop|My hobbies are ...";

            feelings = "I am|I feel|OK|happy|sad|good|better|bad|worse|calm|afraid|glad|angry|pain|concerned|worried|tired|hot|cold|sick|better|" +
                    "like|dislike|lonely|love|pleased";

            medicalPhrases = "I am ok.|I need help.|Could you help me?|I need the doctor.|I need my medicine.|I would like to drink.|I would like to eat.|" +
                    "I feel pain in|I've got|I feel|better|sick|speech problems|pain|cramp|change position|bed|chair|up|down|left|right|" +
                    "turn|medicine|pills|head|chest|leg|feet|arm|hand|fingers|stomach|back|heart|hot|cold|hungry|thirsty|sleep|washing|" +
                    "toothbrush|toilet|bathroom|doctor|hospital|call family|call nurse";

            // The break falls after "the bathroom|", so "the toilet" starts a new entry on the
            // next piece.
            homePhrases = "I live in ...|My address is ...|I'm going home|I'm in|I'm going to|the living room|the bedroom|the kitchen|the bathroom|" +
                    "the toilet|the garden";

            workPhrases = "I work at ...|I'm going to work.";

        }


    }

	

 }
