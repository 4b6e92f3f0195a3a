-- Code lists of the Libelle module, read by CZalraTro.CodesReaderThread (setting LibelleCodes).
CREATE TABLE ARTCODE(CODE VARCHAR(10) PRIMARY KEY, NAME VARCHAR(80), DEUTSCH VARCHAR(80), GESPERRT INTEGER DEFAULT 0);
INSERT INTO ARTCODE VALUES
 ('1001', 'Calopteryx splendens', 'Gebänderte Prachtlibelle', 0),
 ('1002', 'Coenagrion puella', 'Hufeisen-Azurjungfer', 0),
 ('1003', 'Ischnura elegans', 'Große Pechlibelle', 0),
 ('1004', 'Aeshna cyanea', 'Blaugrüne Mosaikjungfer', 0),
 ('1005', 'Anax imperator', 'Große Königslibelle', 0),
 ('1006', 'Libellula depressa', 'Plattbauch', 0),
 ('1007', 'Orthetrum cancellatum', 'Großer Blaupfeil', 0),
 ('1008', 'Sympetrum striolatum', 'Große Heidelibelle', 0),
 ('1009', 'Ophiogomphus cecilia', 'Grüne Flussjungfer', 0),
 ('1010', 'Nehalennia speciosa', 'Zwerglibelle', 1);
CREATE TABLE STADIUMCODE(STADIUM VARCHAR(4) PRIMARY KEY, BEDEUTUNG VARCHAR(80));
INSERT INTO STADIUMCODE VALUES ('I', 'Imago'), ('L', 'Larve'), ('E', 'Exuvie'), ('S', 'Schlupf');
CREATE TABLE STATUSCODE(STATUS VARCHAR(4) PRIMARY KEY, BEDEUTUNG VARCHAR(80));
INSERT INTO STATUSCODE VALUES
 ('B', 'bodenständig'), ('W', 'wahrscheinlich bodenständig'), ('M', 'möglicherweise bodenständig'),
 ('G', 'Gast'), ('XX', 'Nachsuche ohne Nachweis'), ('YY', 'Vorkommen erloschen');
CREATE TABLE VERHALTENCODE(STATUS VARCHAR(4) PRIMARY KEY, BEDEUTUNG VARCHAR(80));
INSERT INTO VERHALTENCODE VALUES
 ('EI', 'Eiablage'), ('PA', 'Paarung'), ('RE', 'Revierverhalten'), ('JF', 'Jungfernflug'), ('FL', 'Flug, Jagd');
CREATE TABLE NACHWEISCODE(NACHWEIS VARCHAR(4) PRIMARY KEY, BEDEUTUNG VARCHAR(80));
INSERT INTO NACHWEISCODE VALUES ('SI', 'Sichtbeobachtung'), ('FO', 'Foto'), ('KE', 'Kescherfang'), ('EX', 'Exuvienfund');
CREATE TABLE LRCODE(CODE VARCHAR(4) PRIMARY KEY, NAME VARCHAR(80));
INSERT INTO LRCODE VALUES
 ('FG', 'Fließgewässer'), ('SG', 'Stillgewässer'), ('TE', 'Teich'), ('GR', 'Graben'), ('MO', 'Moor'), ('KG', 'Kiesgrube');
