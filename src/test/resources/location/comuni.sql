DELETE FROM COMUNI;
INSERT INTO COMUNI (id, citta, prov, cap, reg, belfiore, codprov, istat) VALUES
 (1, 'ROMA', 'RM', '00100', 'LAZIO', 'H501', '058', '058091'),
 (2, 'FIUMICINO', 'RM', '00054', 'LAZIO', 'M297', '058', '058120'),
 (3, 'ANZIO', 'RM', '00042', 'LAZIO', 'A323', '058', '058007'),
 (4, 'TORINO', 'TO', '10100', 'PIEMONTE', 'L219', '001', '001272'),
 (5, 'ROMANO CANAVESE', 'TO', '10090', 'PIEMONTE', 'H511', '001', '001226'),
 (6, 'IVREA', 'TO', '10015', 'PIEMONTE', 'E379', '001', '001125'),
 (7, 'FRANCIA', '', NULL, 'EST', 'Z110', NULL, NULL),
 (8, 'FINLANDIA', '', NULL, 'EST', 'Z109', NULL, NULL),
 (9, 'GERMANIA', '', NULL, 'EST', 'Z112', NULL, NULL);
